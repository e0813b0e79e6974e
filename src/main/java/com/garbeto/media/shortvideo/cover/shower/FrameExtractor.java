/*
 * Opens a file's video track with MediaExtractor and a MediaCodec decoder that renders straight to
 * the given surface. Each seekTo flushes the decoder, feeds samples from the key frame at or
 * before the target, and renders only the first decoded frame at or after the target. seekTo and
 * release are synchronized, so a seek and a release never interleave. After a failed open the
 * decoder is null and seekTo returns at once.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shows single frames of a video on a surface: seekTo(ms) decodes from the key frame before that
 * time and renders the first frame at or after it.
 */
public class FrameExtractor {
    private static final String TAG = "FrameExtractor";
    /**
     * Wait for each dequeue call: 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private long durationUs;

    public FrameExtractor(String path, Surface surface) {
        try {
            extractor = MediaUtil.createExtractor(path);
            int track = MediaUtil.getAndSelectVideoTrackIndex(extractor);
            if (track < 0) {
                LFLog.e(TAG, "no video track in " + path);
                return;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                // Stays 0 when the format has no duration.
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            }
            decoder = MediaCodec.createDecoderByType(MediaUtil.getMimeTypeFor(format));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (IOException | RuntimeException e) {
            LFLog.e(TAG, "open " + path + " failed: " + e);
            release();
        }
    }

    /** Microseconds. */
    public long getDuration() {
        return durationUs;
    }

    public synchronized void seekTo(long timeMs) {
        if (decoder == null) {
            return;
        }
        long targetUs = timeMs * 1000;
        // Decoding must start at a key frame, so the extractor goes back to the previous one.
        // Frames between it and the target are decoded and then dropped.
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Flushing discards buffers left from the previous seek, so they are not taken for this
        // target.
        decoder.flush();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        int idle = 0;
        // idle counts output polls in a row that return nothing. After 200 of them, at least about
        // 2 s of 10 ms waits, the seek gives up without rendering.
        while (idle < 200) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        // When the samples run out, end of stream is queued so the decoder gives
                        // up its last frames.
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean reached = info.presentationTimeUs >= targetUs || end;
                // Only the frame that reaches the target is rendered; an end-of-stream buffer with
                // no data is released without rendering.
                decoder.releaseOutputBuffer(out, reached && info.size > 0);
                if (reached) {
                    return;
                }
                idle = 0;
            } else {
                idle++;
            }
        }
    }

    public synchronized void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
