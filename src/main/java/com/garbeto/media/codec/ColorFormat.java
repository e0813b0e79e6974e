/*
 * Picks how frames are fed to the H.264 encoder and builds that encoder. A private scan finds the
 * capabilities of the first encoder in the regular codec list that handles the AVC type.
 * supportsSurfaceInput reads those capabilities for surface input, and getSupportedColorFormat
 * reads them for a buffer format. createCodec builds the encoder from the configuration by mime
 * type alone, apart from that scan.
 */
package com.garbeto.media.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.utils.MediaUtil;

import java.io.IOException;

/**
 * The H.264 encoder's input: a surface when the device offers it, else a YUV 4:2:0 buffer format
 * that the encoder lists.
 */
public class ColorFormat {
    /**
     * Order is preference: semi-planar is tried before planar.
     */
    private static final int[] YUV_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
    };

    private static MediaCodecInfo.CodecCapabilities avcEncoderCapabilities() {
        // A RuntimeException while listing codecs is swallowed, so callers just see null.
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        return info.getCapabilitiesForType(type);
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    public static boolean supportsSurfaceInput(Context context, VideoConfiguration configuration) {
        MediaCodecInfo.CodecCapabilities capabilities = avcEncoderCapabilities();
        // No AVC encoder found, or the scan failed, counts as no surface support.
        if (capabilities == null) {
            return false;
        }
        for (int format : capabilities.colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                return true;
            }
        }
        return false;
    }

    /** The first YUV 4:2:0 format the encoder lists (semi-planar when it lists none). */
    public static int getSupportedColorFormat() {
        MediaCodecInfo.CodecCapabilities capabilities = avcEncoderCapabilities();
        if (capabilities != null) {
            // The preference list is the outer loop, so an encoder listing planar before
            // semi-planar still gets semi-planar.
            for (int wanted : YUV_FORMATS) {
                for (int format : capabilities.colorFormats) {
                    if (format == wanted) {
                        return format;
                    }
                }
            }
        }
        // Also the answer when no AVC encoder was found.
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    public static int getEncoderColorFormat() {
        return getSupportedColorFormat();
    }

    /** A configured (not started) surface-input H.264 encoder for the configuration. */
    public static MediaCodec createCodec(VideoConfiguration configuration) throws IOException {
        MediaFormat format = MediaUtil.getVideoFormat(configuration);
        // Chosen by mime type, so it can be a different encoder than the one the scan inspected.
        MediaCodec codec = MediaCodec.createEncoderByType(configuration.mime);
        // Null surface and crypto; the input surface, if any, is made after configuring, and the
        // codec is returned unstarted.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }
}
