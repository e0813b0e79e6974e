package com.garbeto.media.device;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Device rules of the engine. "is-adts" is a flag that AAC decoders read since API 16, so every
 * device takes it; no device here needs the forced audio decode path.
 */
public class DeviceCapability {
    public static boolean shouldForceAudioDecode() {
        return false;
    }

    /** Whether the device lists an H.264 decoder. */
    public static boolean supportsAvcDecoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    public static boolean isSupported() {
        return needAdtsFlag();
    }

    public static boolean needAdtsFlag() {
        return true;
    }
}
