/*
 * Decodes one audio track on its own thread, moving samples from a MediaExtractor into a
 * MediaCodec decoder and passing each decoded buffer to the listener. Other threads steer it
 * through shared volatile flags. seek records a target under lock, and the decode thread applies
 * it at the top of its next pass. pause parks the decode thread on pauseLock just before that
 * step, and stop clears running and joins. At end-of-stream, if looping is on, the last output
 * time is added to loopOffset and the decoder seeks back to seekTime; otherwise
 * onDecodeFinished(false) is called and the thread keeps polling until stop. When it exits, the
 * thread releases the codec and the extractor.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 声音解码器
 * 支持暂停、跳转与循环解码
 */
@TargetApi(18)
public class AudioSpeedDecoder {
    public DecodeThread decodeThread;
    public MediaCodec codec;
    public MediaExtractor extractor;

    public AudioDecodeListener listener;

    /**
     * Presentation time of the last decoded buffer, set to seekTime when a seek is applied;
     * written by the decode thread and read through getPresentationTime.
     */
    public long outputTime;
    /**
     * Set to the last output time of each finished pass; once above 0, seek wraps its targets into
     * that length. With 5,000,000 here, seek(12,000,000) stores 2,000,000.
     */
    public long loopDuration = 0;

    public long seekTime;
    /**
     * Sum of the end times of completed loop passes: two passes ending at 5,000,000 give
     * 10,000,000.
     */
    public long loopOffset;
    public volatile boolean looping;
    /**
     * Set by seek and cleared by applySeek once the extractor and codec have moved.
     */
    public volatile boolean seekPending;
    public volatile boolean inputEos;
    public volatile boolean paused;
    public volatile boolean running;
    /**
     * Guards seekPending and seekTime so applySeek never acts on half-written values; pausing uses
     * pauseLock instead.
     */
    public ReentrantLock lock = new ReentrantLock();
    public final Object pauseLock = new Object();

    private class DecodeThread extends Thread {
        @Override
        public void run() {
            lock.lock();
            codec.start();
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            lock.unlock();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (running) {
                // Blocks here while paused. running is tested again because stop also wakes a
                // paused thread.
                applySeek();
                if (!running) {
                    break;
                }
                if (!inputEos) {
                    // Input is fed only until the extractor runs dry; output keeps being drained
                    // after that.
                    int inputBufferIndex = codec.dequeueInputBuffer(1000 * 12L);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        // A negative readSampleData result means no samples remain; an empty
                        // end-of-stream buffer is queued, and input stays off until a seek clears
                        // inputEos.
                        inputEos = sampleSize < 0;
                        if (inputEos) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            LFLog.d("AudioSpeedDecoder", "Input audio finish.");
                        } else if(sampleSize >= 0){
                            // Only positive extractor flags are passed on; anything else becomes
                            // 0.
                            int flags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                            codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, flags);
                            extractor.advance();
                        }
                    }
                }
                // One 12 ms wait per pass; the inner loop then takes further ready buffers with a
                // zero wait.
                int outputBufferIndex = codec.dequeueOutputBuffer(info, 1000 * 12L);
                boolean usingData = true;
                // false means the output array must be refreshed before any index is used.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    usingData = false;
                }
                while (true) {
                    if (usingData) {
                        // A timeout or format change ends draining for this pass.
                        if (outputBufferIndex < 0) {
                            break;
                        }
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Codec config carries no audio: handed back, and the next buffer taken.
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
                            usingData = outputBufferIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
                        } else {
                            // Updated even when no listener is set, so getPresentationTime still
                            // advances.
                            outputTime = info.presentationTimeUs;
                            if (listener != null) {
                                if (outputBuffer.limit() == 0 && info.offset > 0) {
                                    LFLog.w("AudioSpeedDecoder", "outputBuffer limit == 0.");
                                } else {
                                    listener.onAudioDecode(outputBuffer, info);
                                }
                            }
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Example: a pass ending at 5,000,000 adds 5,000,000 to
                                // loopOffset, sets loopDuration to 5,000,000 and requests a seek
                                // to seekTime, which applySeek handles on the next pass. The lock
                                // in seek is reentrant, so calling it here is allowed.
                                if (looping) {
                                    loopOffset = loopOffset + outputTime;
                                    loopDuration = outputTime;
                                    seek(seekTime);
                                    LFLog.d("AudioSpeedDecoder", "Looping, seek to start time.");
                                } else {
                                    LFLog.d("AudioSpeedDecoder", "Decode finish.");
                                    if (listener != null) {
                                        listener.onDecodeFinished(false);
                                    }
                                }
                            }
                            outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
                            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                usingData = false;
                            } else {
                                usingData = true;
                            }
                        }
                    } else {
                        // 输出缓冲区已变化，重新获取
                        outputBuffers = codec.getOutputBuffers();
                        usingData = true;
                    }
                }
            }
            // Reached only after stop has cleared running.
            LFLog.d("AudioSpeedDecoder", "Release mediacodec.");
            codec.stop();
            codec.release();
            LFLog.d("AudioSpeedDecoder", "Release MediaExtractor.");
            extractor.release();
        }
    }

    /**
     * The loop re-checks paused after every wake, so only resume or stop, which clear it, let the
     * thread go on.
     */
    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The extractor moves to the sync sample at or before seekTime, so decoding may restart
     * slightly early. flush drops buffers still inside the codec, and clearing inputEos restarts
     * input after an earlier end-of-stream.
     */
    private void applySeek() {
        waitWhilePaused();
        lock.lock();
        if (seekPending && running) {
            inputEos = false;
            extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            outputTime = seekTime;
            seekPending = false;
        }
        lock.unlock();
    }

    public AudioSpeedDecoder(MediaExtractor extractor, MediaCodec codec) {
        super();
        this.extractor = extractor;
        this.codec = codec;
        decodeThread = new DecodeThread();
    }

    /**
     * The extractor is rewound to 0 before the decode thread starts.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        outputTime = 0;
        running = true;
        loopDuration = 0;
        decodeThread.start();
    }

    /**
     * Only records the target; the decode thread applies it, so this can be called from any
     * thread.
     */
    public void seek(long presentationTimeUs) {
        lock.lock();
        seekPending = true;
        if (loopDuration > 0 && presentationTimeUs >= loopDuration) {
            presentationTimeUs = presentationTimeUs % loopDuration;
        }
        seekTime = presentationTimeUs;
        lock.unlock();
    }

    public void setListener(AudioDecodeListener listener) {
        this.listener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Takes effect at the decode thread's next pass, so the pass in progress, including its
     * listener calls, completes first.
     */
    public synchronized void pause() {
        if (!running) {
            return;
        }
        if (paused) {
            return;
        }
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public synchronized void resume() {
        if (!running) {
            return;
        }
        if (!paused) {
            return;
        }
        // Notify any threads waiting on pauseLock
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Joins the decode thread, so it must not be called on that thread, for example from a
     * listener callback.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Ensure paused threads are unblocked
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }

        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public long getPresentationTime() {
        return this.outputTime;
    }

    public long getLoopOffsetValue() {
        return loopOffset;
    }
}
