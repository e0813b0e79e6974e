/*
 * Runs one recording on its own thread. run() reads PCM from the source, scales it, queues it into
 * a MediaCodec encoder and drains each encoded buffer to the listener, until running is cleared.
 * The setters write volatile fields that the loop reads on its next pass. The encoder and the
 * timing fields are touched only by the recording thread. Set the listener before start() so the
 * first format reaches it. On every exit after the source has started, run() stops the source and
 * releases the encoder.
 */
package com.garbeto.media.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;

/**
 * One recording of audio: reads 16-bit PCM from the source, applies volume and mute, encodes it
 * to AAC and hands each encoded buffer to the listener. Time stamps follow the samples taken (a
 * pause takes none) on the clock of ScaledPtsSource, advancing at 1/gain of real time as the
 * video's do. stopRecording() drains the encoder to its end before it returns.
 */
public class AudioThread extends Thread {
    private static final String TAG = "AudioThread";
    /**
     * Each dequeue waits at most 10 ms; in end mode drain gives up after 100 empty waits in a row,
     * about one second.
     */
    private static final long TIMEOUT_US = 10000;

    private final AudioSource source;
    private final AudioConfiguration configuration;
    private volatile EncodedDataListener listener;
    private volatile float volume = 1.0f;
    private volatile float gain = 1.0f;
    private volatile boolean mute;
    private volatile boolean paused;
    private volatile boolean running;

    private MediaCodec encoder;
    private boolean formatSent;
    private long startPtsUs;
    private double elapsedUs;
    private final int channelCount;

    public AudioThread(AudioSource source, AudioConfiguration configuration) {
        super("AudioThread");
        this.source = source;
        this.configuration = configuration;
        // Any channel mask other than CHANNEL_IN_STEREO counts as mono, and that count sets the
        // bytes per second in the time stamp math.
        this.channelCount = configuration.channel == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public void setListener(EncodedDataListener listener) {
        this.listener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setGain(float gain) {
        // Gain divides the elapsed time in queuePcm, so zero or a negative value falls back to
        // real time.
        this.gain = gain > 0 ? gain : 1.0f;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts, so the loop's first check of running already sees true.
        running = true;
        super.start();
    }

    /** Ends the recording and waits until the encoder is drained and released. */
    public void stopRecording() {
        running = false;
        // Called from the recording thread itself, for example from a listener, join would wait on
        // itself forever, so the loop is left to finish on its own.
        if (Thread.currentThread() == this) {
            return;
        }
        try {
            join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method returns without waiting for the
            // drain.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        MediaFormat format = MediaUtil.getAudioEncodeFormat(configuration);
        try {
            encoder = MediaCodec.createEncoderByType(MediaUtil.getMimeTypeFor(format));
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Exception e) {
            LFLog.e(TAG, "Can not start the audio encoder: " + e);
            releaseEncoder();
            return;
        }
        if (!source.start(configuration)) {
            LFLog.e(TAG, "Can not start the audio source");
            releaseEncoder();
            return;
        }
        // Base of all time stamps in microseconds, taken once the source is running.
        startPtsUs = System.nanoTime() / 1000;
        // A quarter of the encoder's input size, e.g. 16384 gives 4096 bytes per read.
        byte[] pcm = new byte[format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) / 4];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (running) {
                int read = source.read(pcm, 0, pcm.length);
                // A negative count ends the loop, but the end-of-stream buffer and the final drain
                // below still run.
                if (read < 0) {
                    LFLog.e(TAG, "Audio source read error: " + read);
                    break;
                }
                // Paused samples are read and dropped, so elapsedUs does not advance and the time
                // stamps show no gap. The drain still runs.
                if (read > 0 && !paused) {
                    applyVolume(pcm, read);
                    queuePcm(pcm, read, false);
                }
                drain(info, false);
            }
            // A zero-length chunk still enters the do-while once and carries the end-of-stream
            // flag.
            queuePcm(pcm, 0, true);
            drain(info, true);
        } catch (RuntimeException e) {
            LFLog.e(TAG, "Audio encode error: " + e);
        } finally {
            source.stop();
            releaseEncoder();
        }
    }

    private void applyVolume(byte[] pcm, int length) {
        float factor = mute ? 0f : volume;
        if (factor == 1.0f) {
            return;
        }
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian: the low byte is masked to unsigned, and the high byte keeps its sign
            // through the shift. For example, bytes 0x00 and 0x80 give -32768.
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            // Clamped to 16 bits, e.g. 20000 at volume 2.0 gives 32767 rather than wrapping
            // around.
            int scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * factor)));
            pcm[i] = (byte) scaled;
            pcm[i + 1] = (byte) (scaled >> 8);
        }
    }

    private void queuePcm(byte[] pcm, int length, boolean end) {
        int offset = 0;
        do {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // While recording, a stop request drops a chunk that finds no free buffer so the
                // loop can end. The end-of-stream call keeps waiting.
                if (!end && !running) {
                    return;
                }
                continue;
            }
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            // A chunk larger than one input buffer is split, and each piece gets its own time
            // stamp.
            int count = Math.min(length - offset, input.remaining());
            input.put(pcm, offset, count);
            // The stamp is the time before this piece. At 44100 Hz stereo, 4096 bytes add 4096 /
            // (2 × 2 × 44100) s ≈ 23220 µs, which is 11610 µs at gain 2.
            long pts = startPtsUs + (long) (elapsedUs / gain);
            elapsedUs += count * 1000000.0 / (2 * channelCount * configuration.frequency);
            offset += count;
            // Only the last piece of the final call is flagged end of stream.
            encoder.queueInputBuffer(index, 0, count, pts,
                    end && offset >= length ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        } while (offset < length);
    }

    private void drain(MediaCodec.BufferInfo info, boolean untilEnd) {
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                sendFormat();
            } else if (index >= 0) {
                // The listener always gets a format before the first data, even when the codec
                // reported no format change.
                if (!formatSent) {
                    sendFormat();
                }
                ByteBuffer output = encoder.getOutputBuffer(index);
                EncodedDataListener l = listener;
                if (l != null && output != null) {
                    // The buffer is released right after the callback, so the listener must use
                    // the bytes before it returns.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    l.onAudioData(output, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
                idle = 0;
            } else if (!untilEnd || ++idle > 100) {
                return;
            }
        }
    }

    private void sendFormat() {
        formatSent = true;
        EncodedDataListener l = listener;
        if (l != null) {
            l.onAudioFormatChange(encoder.getOutputFormat());
        }
    }

    private void releaseEncoder() {
        if (encoder != null) {
            try {
                // stop() throws on a codec that never started, so the error is ignored and release
                // still runs.
                encoder.stop();
            } catch (IllegalStateException ignored) {
            }
            encoder.release();
            // Nulled so a second release does nothing.
            encoder = null;
        }
    }
}
