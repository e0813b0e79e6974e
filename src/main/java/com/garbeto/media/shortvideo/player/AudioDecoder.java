/*
 * Decodes one audio track on a background thread by pulling samples from a MediaExtractor into a
 * MediaCodec and passing each decoded buffer to a listener. start() rewinds the extractor, starts
 * the codec, takes its buffer arrays and launches the thread. The thread then repeats three steps:
 * wait while paused or apply a pending seek, feed one input sample, and drain one output buffer.
 * lock and its condition handle the pause and seek handshakes, while codecLock keeps caller-side
 * seeks from overlapping the thread's codec and extractor work. stop() clears running so that the
 * thread leaves its loop and releases the codec and extractor itself.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioDecoder {

    /**
     * May be null; every callback site checks it first.
     */
    public DecodeListener listener;

    public interface DecodeListener {
        void onOutputFormatChanged(MediaFormat format);

        void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

        /**
         * Only ever called with false here, once the end-of-stream output buffer has been seen.
         */
        void onDecodeFinished(boolean isEsdTime);
    }

    /**
     * directSeekTime is consumed by queueInputData and seekTime by handleWait. sampleTimeAfterSeek
     * is the extractor position read right after directSeekTo.
     */
    public long directSeekTime;
    public long seekTime;
    public long sampleTimeAfterSeek;

    /**
     * Not volatile; it is written and read only while codecLock is held, and that lock gives
     * visibility between threads.
     */
    public boolean directSeekPending = false;

    public volatile boolean seekPending;
    public volatile boolean paused;
    public volatile boolean running;

    /**
     * Set once the empty end-of-stream buffer is queued, which stops further input; every seek
     * path clears it.
     */
    public volatile boolean inputEnded;

    public MediaCodec codec;
    public MediaExtractor extractor;

    public DecodeThread decodeThread;
    public MediaCodec.BufferInfo bufferInfo;

    /**
     * Taken from the codec in start(); the output array is refreshed when the codec reports
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    public ReentrantLock lock = new ReentrantLock();
    public Condition condition = lock.newCondition();

    public ReentrantLock codecLock = new ReentrantLock();

    public AudioDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
        this.decodeThread = new DecodeThread();
    }

    private class DecodeThread extends Thread {
        @Override
        public void run() {
            // handleWait runs first so a pause or seek takes effect before the codec is touched in
            // each pass.
            while (running) {
                handleWait();
                if (!running) {
                    break;
                }

                queueInputData();
                dequeueOutputData();
            }

            // Release happens here on the decode thread, not in stop().
            releaseDecoder();
        }
    }

    private void setPaused() {
        LFLog.d("MagicAudioDecoder", "setPauseState lock  " + Thread.currentThread().getName());
        lock.lock();
        paused = true;
        lock.unlock();
        LFLog.d("MagicAudioDecoder", "setPauseState unlock  " + Thread.currentThread().getName());
    }

    private void notifyResumed() {
        LFLog.d("MagicAudioDecoder", "pauseNotify lock  " + Thread.currentThread().getName());
        lock.lock();
        paused = false;
        condition.signalAll();
        lock.unlock();
        LFLog.d("MagicAudioDecoder", "pauseNotify unlock  " + Thread.currentThread().getName());
    }

    private void queueInputData() {
        codecLock.lock();

        if (directSeekPending) {
            try {
                extractor.seekTo(directSeekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                codec.flush();
            } catch (Exception e) {
                LFLog.d("DebugEffectEditor", "inputDataToMediaCodec isDirectSeekTo mMediaCodec.flush Exception " + e);
            } finally {
                directSeekPending = false;
            }
        }

        if (!inputEnded) {
            // Waits up to 12 ms; a negative index means no input buffer is free, so this pass
            // queues nothing.
            int index = codec.dequeueInputBuffer(12000L);
            if (index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index];
                inputBuffer.clear();
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                long sampleTime = extractor.getSampleTime();
                // getSampleFlags returns -1 when no sample is left, so negative values are clamped
                // to 0 before being queued.
                int sampleFlags = (extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0);
                // The sample is queued before advance(); once no sample is left, an empty
                // end-of-stream buffer is queued.
                inputEnded = sampleSize < 0;
                if (!inputEnded) {
                    codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlags);
                    extractor.advance();
                } else {
                    // The end-of-stream marker carries no data, with size 0 and timestamp 0.
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    LFLog.d("MagicAudioDecoder", "Input audio finish.");
                }
            }
        }
        codecLock.unlock();
    }

    private void dequeueOutputData() {
        codecLock.lock();
        // Drains at most one buffer per pass, waiting up to 12 ms. INFO_TRY_AGAIN_LATER matches no
        // branch and is ignored.
        int index = codec.dequeueOutputBuffer(bufferInfo, 12000L);
        if (index >= 0) {
            // Codec-config buffers are released without reaching the listener.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                ByteBuffer outputBuffer = outputBuffers[index];
                if (listener != null) {
                    // The listener must finish with the buffer inside this call, because it is
                    // released right after.
                    listener.onOutputBuffer(outputBuffer, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                // bufferInfo still holds this buffer's flags after the release, so the
                // end-of-stream check is still valid.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    LFLog.d("MagicAudioDecoder", "Decode finish.");
                    if (listener != null) {
                        listener.onDecodeFinished(false);
                    }
                }
            } else {
                codec.releaseOutputBuffer(index, false);
            }
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = codec.getOutputBuffers();
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFormat = codec.getOutputFormat();
            if (listener != null) {
                listener.onOutputFormatChanged(newFormat);
            }
        }
        codecLock.unlock();
    }

    private void handleWait() {
        LFLog.d("MagicAudioDecoder", "handleWait lock  " + Thread.currentThread().getName());
        lock.lock();
        // A single await with no loop: notifyResumed's signalAll wakes it. A seek requested while
        // paused is applied only after resume.
        if (paused) {
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (seekPending) {
            inputEnded = false;
            extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            seekPending = false;
            // Wakes a caller blocked in waitSeekTo.
            condition.signal();
        }
        lock.unlock();
        LFLog.d("MagicAudioDecoder", "handleWait unlock  " + Thread.currentThread().getName());
    }

    private void releaseDecoder() {
        LFLog.d("MagicAudioDecoder", "Release mediacodec. " + Thread.currentThread().getName());
        codecLock.lock();
        codec.stop();
        codec.release();
        LFLog.d("MagicAudioDecoder", "Release MediaExtractor. " + Thread.currentThread().getName());
        extractor.release();
        codecLock.unlock();
    }

    public synchronized void start() {
        if (running) {
            return;
        }

        codecLock.lock();
        // Every start begins decoding from time 0.
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codecLock.unlock();
        running = true;
        inputEnded = false;
        codec.start();

        bufferInfo = new MediaCodec.BufferInfo();

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        decodeThread.start();
    }

    /**
     * When paused, the seek and flush run at once on the caller's thread. Otherwise the request
     * goes to the decode thread and the caller blocks until it is applied.
     */
    public void waitSeekTo(long time) {
        LFLog.d("MagicAudioDecoder", "waitSeekTo lock  " + Thread.currentThread().getName());
        codecLock.lock();
        lock.lock();
        if (paused) {
            inputEnded = false;
            extractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            codecLock.unlock();
        } else {
            // codecLock is dropped before waiting so that the decode thread can finish its current
            // codec step and reach handleWait.
            codecLock.unlock();
            seekPending = true;
            seekTime = time;
            try {
                // The loop rechecks after each wake-up, since await can return without the seek
                // having been applied.
                while (running && seekPending) {
                    condition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        lock.unlock();
        LFLog.d("MagicAudioDecoder", "waitSeekTo unlock  " + Thread.currentThread().getName());
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }


    public synchronized void pause() {
        if (!running) {
            return;
        }
        if (paused) {
            return;
        }
        // Only sets the flag; the decode thread finishes its current input and output step and
        // then blocks at the next handleWait.
        setPaused();
    }

    /**
     * Returns at once; the seek is applied at the decode thread's next handleWait.
     */
    public void pendingSeekTo(long time) {
        LFLog.d("MagicAudioDecoder", "penddingSeekTo lock  " + Thread.currentThread().getName());
        lock.lock();
        seekPending = true;
        seekTime = time;
        lock.unlock();
        LFLog.d("MagicAudioDecoder", "penddingSeekTo unlock  " + Thread.currentThread().getName());
    }

    /**
     * Resume the decoding.
     *
     * @see #pause()
     */
    public synchronized void resume() {
        if (!running) {
            return;
        }
        if (!paused) {
            return;
        }
        notifyResumed();
    }

    /**
     * Seeks the extractor at once so the resulting sample time can be read, then leaves the flush
     * to queueInputData, which seeks again. With sync samples at 4,000,000 and 6,000,000 µs, a
     * request for 5,000,000 leaves sampleTimeAfterSeek at 4,000,000.
     */
    public void directSeekTo(long time) {
        LFLog.d("DebugEffectEditor", "MagicAudioDecoder directSeekTo " + time);
        codecLock.lock();
        lock.lock();
        inputEnded = false;
        extractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        sampleTimeAfterSeek = extractor.getSampleTime();
        directSeekPending = true;
        directSeekTime = time;
        lock.unlock();
        codecLock.unlock();
    }

    /**
     * Stop the decoding and release all related resources.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        // Wakes a paused decode thread so that it can see running go false and exit.
        resume();
        running = false;
        try {
            // Waits at most 50 ms, so stop() can return before the codec and extractor are
            // released.
            decodeThread.join(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public long getSampleTimeAfterSeek() {
        LFLog.d("DebugEffectEditor", "getSampleTimeAfterSeek  " + sampleTimeAfterSeek);
        return sampleTimeAfterSeek;
    }
}
