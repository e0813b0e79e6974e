/*
 * Encodes RGBA frames with MediaCodec fed from byte buffers. queueFrame, called under the object
 * lock, creates the codec from the first frame's even-rounded size, converts each frame to YUV and
 * queues it. A separate drain thread passes encoded output and format changes to the callback.
 * stop() takes the codec out under the lock, sends end of stream, waits for the drain thread and
 * releases the codec. start() must be called before frames are accepted and again after each
 * stop().
 */
package com.garbeto.media.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.garbeto.media.codec.ColorFormat;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;

/**
 * The buffer-input H.264 encoder, for devices whose encoder takes no surface: RGBA frames read
 * back from GL (bottom row first) are turned upright and converted to the encoder's YUV format,
 * stamped by the frame source, and the encoded output goes to the callback.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    /**
     * 10 ms; stop() waits ten times this (100 ms) for an input buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private final VideoConfiguration configuration;
    private MediaCodec codec;
    private int colorFormat;
    private int width, height;
    /**
     * The callback and frame source are volatile because the drain thread and queueFrame read them
     * without further locking.
     */
    private volatile PtsSource frameSource;
    private volatile VideoEncoderListener callback;
    private volatile boolean paused;
    private boolean started;
    private Thread drainThread;

    public VideoEncoder(VideoConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Returns true on the first call only: the caller then begins reading frames. */
    public synchronized boolean start() {
        if (started) {
            return false;
        }
        started = true;
        return true;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCallback(VideoEncoderListener callback) {
        this.callback = callback;
    }

    public void setFrameSource(PtsSource frameSource) {
        this.frameSource = frameSource;
    }

    /** Encodes one RGBA frame; the encoder is made for the size of the first frame. */
    public synchronized void queueFrame(byte[] rgba, int frameWidth, int frameHeight) {
        // Frames that arrive while paused are dropped, not held back.
        if (!started || paused || rgba == null) {
            return;
        }
        // Sizes are rounded down to even numbers with & ~1. If codec creation fails, codec stays
        // null and the next frame tries again.
        if (codec == null && !createCodec(frameWidth & ~1, frameHeight & ~1)) {
            return;
        }
        // Turned by 180 and mirrored: the rows come upright.
        byte[] even = cropEven(rgba, frameWidth, frameHeight);
        byte[] yuv = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                ? LFGlJni.toI420(even, frameWidth & ~1, frameHeight & ~1, 180, 1, true, 0)
                : LFGlJni.toNV12(even, frameWidth & ~1, frameHeight & ~1, 180, 1, true, 0);
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // With no free input buffer within 10 ms, the frame is dropped.
        if (index < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        // Copies at most what the input buffer holds.
        int length = Math.min(yuv.length, input.remaining());
        input.put(yuv, 0, length);
        PtsSource source = frameSource;
        // Without a frame source, the monotonic clock in microseconds is used, the unit
        // queueInputBuffer takes.
        long pts = source != null ? source.getPts() : System.nanoTime() / 1000;
        codec.queueInputBuffer(index, 0, length, pts, 0);
    }

    private static byte[] cropEven(byte[] rgba, int frameWidth, int frameHeight) {
        int w = frameWidth & ~1;
        int h = frameHeight & ~1;
        // Even-sized frames pass through without a copy.
        if (w == frameWidth && h == frameHeight) {
            return rgba;
        }
        byte[] out = new byte[w * h * 4];
        for (int row = 0; row < h; row++) {
            // For example, a 721x1281 frame becomes 720x1280. Each source row starts 721*4 = 2884
            // bytes apart and each copied row is 2880 bytes, so the last column and last row are
            // dropped.
            System.arraycopy(rgba, row * frameWidth * 4, out, row * w * 4, w * 4);
        }
        return out;
    }

    private boolean createCodec(int frameWidth, int frameHeight) {
        VideoConfiguration size = VideoConfiguration.create(frameWidth, frameHeight, configuration.bitrate);
        size.fps = configuration.fps;
        MediaFormat format = MediaFormat.createVideoFormat(configuration.mime, frameWidth, frameHeight);
        colorFormat = ColorFormat.getEncoderColorFormat();
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // KEY_BIT_RATE is in bits per second, so configuration.bitrate is taken in kilobits; for
        // example, 2000 becomes 2,000,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, size.bitrate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, size.fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, size.ifi);
        try {
            codec = MediaCodec.createEncoderByType(configuration.mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            LFLog.e(TAG, "Can not start the video encoder: " + e);
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return false;
        }
        width = frameWidth;
        height = frameHeight;
        // The drain thread keeps its own reference, because stop() sets the field to null before
        // joining.
        final MediaCodec running = codec;
        drainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(running);
            }
        }, "VideoEncoderDrain");
        drainThread.start();
        return true;
    }

    private void drain(MediaCodec running) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            // Loops until an end-of-stream buffer is released, or until the codec throws
            // IllegalStateException, for example once it is stopped. Empty buffers are released
            // without reaching the listener.
            while (true) {
                int index = running.dequeueOutputBuffer(info, TIMEOUT_US);
                VideoEncoderListener listener = callback;
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (listener != null) {
                        listener.onOutputFormatChanged(running.getOutputFormat());
                    }
                } else if (index >= 0) {
                    ByteBuffer output = running.getOutputBuffer(index);
                    if (listener != null && output != null && info.size > 0) {
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        listener.onOutputBuffer(output, info);
                    }
                    running.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        } catch (IllegalStateException e) {
            LFLog.e(TAG, "drain stopped: " + e);
        }
    }

    public void stop() {
        MediaCodec stopping;
        Thread thread;
        // Clearing codec and started under the lock makes later queueFrame calls return at once
        // until start() runs again.
        synchronized (this) {
            stopping = codec;
            thread = drainThread;
            codec = null;
            drainThread = null;
            started = false;
        }
        if (stopping == null) {
            return;
        }
        // End of stream is sent so the drain loop ends by itself. The join then waits up to 2 s
        // before the codec is stopped and released.
        int index = stopping.dequeueInputBuffer(TIMEOUT_US * 10);
        if (index >= 0) {
            stopping.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            stopping.stop();
        } catch (IllegalStateException ignored) {
        }
        stopping.release();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
