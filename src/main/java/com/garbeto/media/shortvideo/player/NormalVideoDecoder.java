/*
 * Decodes a video track on a background thread whose loop applies any pending pause or seek,
 * queues one extractor sample into the codec, then renders at most one output buffer and reports
 * it to the listener. The loop runs from start() until stop() clears running, after which the
 * thread itself releases the codec and extractor. Pause and seek calls from other threads share
 * their fields with the loop under one lock. The resumed condition both wakes the paused loop and
 * releases a caller blocked in seekTo().
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(18)
public class NormalVideoDecoder {
    public NormalDecodeThread thread;
    public volatile boolean running;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;
    /**
     * Set once end of stream is queued so no more input is fed; each seek clears it so feeding
     * restarts.
     */
    public volatile boolean inputEnded;
    public NormalFrameListener frameListener;
    public volatile boolean seekPending;
    public volatile boolean paused = false;
    /**
     * Set by requestSeek(): while true the paused loop keeps decoding instead of blocking, and
     * frames are withheld from the listener until one reaches seekTimeUs.
     */
    public volatile boolean awaitingSeekFrame = false;
    public long seekTimeUs;
    public ReentrantLock lock = new ReentrantLock();
    public Condition resumed = lock.newCondition();
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public NormalVideoDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
        this.thread = new NormalDecodeThread();
    }

    private class NormalDecodeThread extends Thread {
        @Override
        public void run() {
            while (running) {
                performSeek();
                feedInput();
                drainOutput();
            }
            release();
        }
    }

    public void start() {
        if (running) {
            return;
        }
        // Decoding begins at the first sync sample; the codec is started before its input buffers
        // are fetched and before the thread runs.
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        running = true;
        inputEnded = false;
        codec.start();
        inputBuffers = codec.getInputBuffers();
        thread.start();
    }

    /**
     * Called at the top of each loop pass under the lock; await() gives the lock up while blocked,
     * so resume() or requestSeek() can take it and signal.
     */
    private void performSeek() {
        lock.lock();
        // While paused (and not waiting for a seek frame) block until resumed or a seek is requested
        if (!awaitingSeekFrame && paused) {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (seekPending) {
            inputEnded = false;
            // Lands on the sync sample at or before seekTimeUs, and flush() drops what the codec
            // holds, so frames before the target are decoded again and are withheld only while
            // awaitingSeekFrame is set.
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            seekPending = false;
            resumed.signal();
        }
        lock.unlock();
    }


    /**
     * When paused, the seek is left pending and the decode thread applies it in performSeek()
     * before it feeds again, so the codec is never flushed while that thread uses it. Otherwise it
     * is handed to the decode thread and this call blocks until performSeek() signals.
     */
    public void seekTo(long us) {
        lock.lock();
        if (paused) {
            seekPending = true;
            seekTimeUs = us;
        } else {
            seekPending = true;
            seekTimeUs = us;
            try {
                resumed.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        lock.unlock();
    }

    public interface NormalFrameListener {
        /**
         * (This method is called synchronously)
         */
        void onFrame(MediaCodec.BufferInfo info);

        /**
         * (This is not called on the main thread)
         */
        void onFinished(boolean isSuccess);
    }

    public void setFrameListener(NormalFrameListener listener) {
        frameListener = listener;
    }

    /**
     * Only sets the flag: the loop finishes its current feed and drain, then blocks at the next
     * performSeek().
     */
    public synchronized void pause() {
        if (!running) {
            return;
        }
        if (paused) {
            return;
        }
        markPaused();
    }

    private void markPaused() {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    /**
     * Leaves the decoder paused on the target frame: the loop applies the seek and decodes on
     * until drainOutput() reports the first frame at or after us and clears awaitingSeekFrame, so
     * the next pass blocks. For example, a target of 2,500,000 us with sync samples every 2 s
     * decodes from 2,000,000 us, and the earlier frames are rendered but not reported.
     */
    public void requestSeek(long us) {
        lock.lock();
        inputEnded = false;
        seekTimeUs = us;
        seekPending = true;
        paused = true;
        awaitingSeekFrame = true;
        resumed.signal();
        lock.unlock();
    }

    public synchronized void resume() {
        if (!running) {
            return;
        }
        if (!paused) {
            return;
        }

        if (seekPending) {
            lock.lock();
            resumed.signal();
            lock.unlock();
        }
        markResumed();
    }

    private void markResumed() {
        lock.lock();
        paused = false;
        resumed.signal();
        lock.unlock();
    }

    /**
     * Neither pauses nor waits: the loop applies the seek on its next pass, and unless
     * awaitingSeekFrame is set, every frame from the preceding sync sample onward is reported.
     */
    public void requestSeekWhilePlaying(long us) {
        lock.lock();
        inputEnded = false;
        seekTimeUs = us;
        seekPending = true;
        lock.unlock();
    }

    public synchronized void stop() {
        LFLog.d("MagicVideoNormalDecoder", "Stop");
        if (!running) {
            return;
        }
        // Wakes a paused loop so it can see running cleared; join() returns only after the thread
        // has released the codec and extractor.
        resume();
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void feedInput() {
        if (inputEnded) {
            return;
        }
        // Waits up to 12 ms for a free input buffer and queues nothing if none frees up; the next
        // loop pass tries again.
        int index = codec.dequeueInputBuffer(12000);
        if (index >= 0) {
            ByteBuffer buffer = inputBuffers[index];
            int sampleSize = extractor.readSampleData(buffer, 0);
            long sampleTime = extractor.getSampleTime();
            if (sampleSize < 0) {
                codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
                LFLog.d("LfMedia", "Input video complete.");
            } else {
                int sampleFlags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlags);
                extractor.advance();
            }
        }
    }

    /**
     * Takes at most one output buffer per call; negative indexes such as try-again or
     * format-change notices are ignored.
     */
    private void drainOutput() {
        int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
        if (index >= 0) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(index, false);
                return;
            }
            // onFrame() receives the shared bufferInfo, which the next dequeue overwrites, so the
            // listener must read it during the call.
            boolean canBeRendered = bufferInfo.size != 0;
            codec.releaseOutputBuffer(index, canBeRendered);
            if (canBeRendered) {
                // After a seek, skip frames until the requested time is reached
                if (awaitingSeekFrame) {
                    if (bufferInfo.presentationTimeUs >= seekTimeUs) {
                        awaitingSeekFrame = false;
                        NormalFrameListener listener = frameListener;
                        if (listener != null) {
                            listener.onFrame(bufferInfo);
                        }
                    }
                } else {
                    NormalFrameListener listener = frameListener;
                    if (listener != null) {
                        listener.onFrame(bufferInfo);
                    }
                }
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LFLog.d("MagicVideoNormalDecoder", "Decode finish.");
                NormalFrameListener listener = frameListener;
                if (listener != null) {
                    listener.onFinished(false);
                }
            }
        }
    }

    private void release() {
        LFLog.d("MagicVideoNormalDecoder", "Release mediacodec.");
        codec.stop();
        codec.release();
        LFLog.d("MagicVideoNormalDecoder", "Release MediaExtractor.");
        extractor.release();
    }
}
