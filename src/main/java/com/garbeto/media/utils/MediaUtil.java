package com.garbeto.media.utils;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.shortvideo.effect2.VideoInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Media helpers of the engine: extractors and tracks, formats of the encoders, sample copies and
 * ADTS headers.
 */
public class MediaUtil {
    /** Sampling rates of the ADTS header, by index. */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};
    public static final int AUDIO_MAX_INPUT_SIZE = 16 * 1024;

    public static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        return extractor;
    }

    public static int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
        return selectTrack(extractor, "audio/");
    }

    public static int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
        return selectTrack(extractor, "video/");
    }

    private static int selectTrack(MediaExtractor extractor, String prefix) {
        if (extractor == null) {
            return -1;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = getMimeTypeFor(extractor.getTrackFormat(i));
            if (mime != null && mime.startsWith(prefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    public static String getMimeTypeFor(MediaFormat format) {
        return format == null ? null : format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Deep copy of the valid bytes of a sample: the copy keeps them at info.offset, so readers
     * that use the BufferInfo find them where they were.
     */
    public static EncodedChunk clone(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedChunk chunk = new EncodedChunk();
        int offset = Math.max(info.offset, 0);
        ByteBuffer copy = ByteBuffer.allocate(offset + Math.max(info.size, 0));
        if (info.size > 0 && buffer != null) {
            ByteBuffer source = buffer.duplicate();
            source.limit(info.offset + info.size);
            source.position(info.offset);
            copy.position(offset);
            copy.put(source);
        }
        copy.position(offset);
        copy.limit(offset + Math.max(info.size, 0));
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(offset, info.size, info.presentationTimeUs, info.flags);
        chunk.data = copy;
        chunk.info = copyInfo;
        return chunk;
    }

    /**
     * Fills the 7-byte ADTS header (AAC LC, no CRC) of a frame of payloadLength bytes.
     */
    public static void generateAdts(byte[] header, int sampleRate, int channelCount, int payloadLength) {
        int rateIndex = 4;
        for (int i = 0; i < ADTS_RATES.length; i++) {
            if (ADTS_RATES[i] == sampleRate) {
                rateIndex = i;
                break;
            }
        }
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int frameLength = payloadLength + 7;
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        header[2] = (byte) (((profile - 1) << 6) + (rateIndex << 2) + (channelCount >> 2));
        header[3] = (byte) (((channelCount & 3) << 6) + (frameLength >> 11));
        header[4] = (byte) ((frameLength & 0x7FF) >> 3);
        header[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }

    /**
     * An AAC configuration with the given rate and channel count (the Builder would probe the
     * microphone's rate, so the rate is set after build()).
     */
    public static AudioConfiguration createAudioEncodeConfiguration(int sampleRate, int channelCount) {
        AudioConfiguration configuration = new AudioConfiguration.Builder()
                .setChannel(channelCount >= 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO)
                .build();
        configuration.frequency = sampleRate;
        return configuration;
    }

    public static MediaFormat getAudioEncodeFormat(AudioConfiguration configuration) {
        int channelCount = configuration.channel == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                configuration.frequency, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, configuration.bps * 1000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AUDIO_MAX_INPUT_SIZE);
        return format;
    }

    /** A copy of the size and rate of a video format, with a new bitrate (kbps) for re-encoding. */
    public static MediaFormat copyVideoFormat(MediaFormat input, int bitrate) {
        int width = input.getInteger(MediaFormat.KEY_WIDTH);
        int height = input.getInteger(MediaFormat.KEY_HEIGHT);
        VideoConfiguration configuration = VideoConfiguration.create(width, height, bitrate);
        if (input.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            configuration.fps = input.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        return getVideoFormat(configuration);
    }

    /** Codecs take sizes in steps of 16: rounds down, never below 16. */
    public static int getVideoSize(int size) {
        return Math.max(16, size / 16 * 16);
    }

    /**
     * Fits the (rotated) source into targetWidth x targetHeight keeping its aspect; squareCrop
     * makes the output the square of the short side.
     */
    public static VideoConfiguration createVideoConfiguration(VideoInfo info, int targetWidth, int targetHeight,
                                                              int bitrate, int rotation, boolean squareCrop) {
        int sourceWidth = info.getWidth();
        int sourceHeight = info.getHeight();
        if (((info.getRotation() + rotation) % 180) != 0) {
            int t = sourceWidth;
            sourceWidth = sourceHeight;
            sourceHeight = t;
        }
        int width = sourceWidth;
        int height = sourceHeight;
        if (targetWidth > 0 && targetHeight > 0 && sourceWidth > 0 && sourceHeight > 0) {
            float scale = Math.min(1f, Math.min((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight));
            width = Math.round(sourceWidth * scale);
            height = Math.round(sourceHeight * scale);
        }
        if (squareCrop) {
            width = height = Math.min(width, height);
        }
        return VideoConfiguration.create(getVideoSize(width), getVideoSize(height), bitrate);
    }

    /** A clip rectangle is encoded at the target size. */
    public static VideoConfiguration createVideoConfigurationForRectClip(VideoInfo info, int targetWidth,
                                                                         int targetHeight, int bitrate) {
        int width = targetWidth > 0 ? targetWidth : info.getWidth();
        int height = targetHeight > 0 ? targetHeight : info.getHeight();
        return VideoConfiguration.create(getVideoSize(width), getVideoSize(height), bitrate);
    }

    public static MediaFormat getVideoFormat(VideoConfiguration configuration) {
        MediaFormat format = MediaFormat.createVideoFormat(configuration.mime,
                getVideoSize(configuration.width), getVideoSize(configuration.height));
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, configuration.bitrate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, configuration.fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, configuration.ifi);
        return format;
    }

    /**
     * The time of the last key frame at or before ptsUs of the file's video track (the start
     * when there is none).
     */
    public static long getKeyFramePts(String path, long ptsUs) throws IOException {
        MediaExtractor extractor = createExtractor(path);
        try {
            if (getAndSelectVideoTrackIndex(extractor) < 0) {
                return ptsUs;
            }
            extractor.seekTo(ptsUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long time = extractor.getSampleTime();
            return time < 0 ? 0 : time;
        } finally {
            extractor.release();
        }
    }

    public static boolean isVerLessThan(int version) {
        return Build.VERSION.SDK_INT < version;
    }
}
