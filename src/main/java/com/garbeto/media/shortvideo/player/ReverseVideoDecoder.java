/*
 * Plays a video backwards in segments, each decoded forward from a sync sample up to the point
 * where the later segment began. Starting at durationUs, each segment finds the sync sample before
 * its end time and renders the frames from there. Each frame is reported with its time mirrored as
 * durationUs minus the presentation time, and onKeyframeReached() is called when a frame reaches
 * the end time or the stream ends. That sync sample becomes the next segment's end, until a
 * segment starting at or before the first sync sample finishes; the thread then releases codec and
 * extractor and calls onReverseEnd().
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
public class ReverseVideoDecoder {
    public ReverseDecodeThread thread;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;
    public long durationUs;
    public ReverseFrameListener frameListener;
    public volatile boolean running;
    public long seekTargetUs;
    public volatile boolean seekPending;
    public volatile boolean inputEnded;
    public volatile boolean paused;
    public ReentrantLock lock = new ReentrantLock();
    public Condition resumed = lock.newCondition();
    /**
     * Time of the sync sample the current segment decodes from; once the segment finishes it
     * becomes the next segment's end time.
     */
    public long lastOutputUs;
    /**
     * End time of the current segment: an output frame at or after it finishes the segment.
     */
    public long startTimeUs;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Time of the first sync sample; a segment starting at or before it is the last.
     */
    public long endSampleTimeUs;

    public ReverseVideoDecoder(MediaExtractor extractor, MediaCodec codec, long durationUs) {
        this.extractor = extractor;
        this.codec = codec;
        this.durationUs = durationUs;
        this.thread = new ReverseDecodeThread();
    }

    private class ReverseDecodeThread extends Thread {
        @Override
        public void run() {
            // Order matters here: prepareReverse() sets endSampleTimeUs, which every segment check
            // reads, and the input buffers are cached before feedInput() indexes them.
            codec.start();
            prepareReverse();
            cacheInputBuffers();
            feedInput();
            // Positions the extractor for the last segment, which ends at durationUs. The flush
            // drops the sample fed above undrained: a frame of it would end the decoding at once.
            seekTo(durationUs);
            while (running) {
                handleSeek();
                feedInput();
                drainOutput();
            }
            release();
            ReverseFrameListener listener = frameListener;
            if (listener != null) {
                listener.onReverseEnd();
            }
        }
    }

    public void prepareReverse() {
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_NEXT_SYNC);
        // Seeking to 0 with NEXT_SYNC lands on the first sync sample, whose time bounds the
        // backward walk.
        endSampleTimeUs = extractor.getSampleTime();
    }

    public void cacheInputBuffers() {
        inputBuffers = codec.getInputBuffers();
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        thread.start();
    }

    private void handleSeek() {
        lock.lock();
        // Blocks the loop while paused; stop() resumes and interrupts before joining, so this wait
        // does not hold it up.
        if (paused) {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (seekPending) {
            inputEnded = false;
            extractor.seekTo(seekTargetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            lastOutputUs = extractor.getSampleTime();
            startTimeUs = seekTargetUs;
            codec.flush();
            seekPending = false;
            resumed.signal();
        }
        lock.unlock();
    }

    /**
     * Starts the segment ending at usec: findKeyframeBefore() returns the earlier sync sample and
     * leaves the extractor on it, then flush() drops the previous segment's buffers so feeding
     * restarts there. A target of 0 has nothing before it, so feeding just stops.
     */
    public void seekTo(long usec) {
        if (usec == 0) {
            inputEnded = true;
            return;
        }
        inputEnded = false;
        startTimeUs = usec;
        lastOutputUs = findKeyframeBefore(usec);
        codec.flush();
    }

    public void setFrameListener(ReverseFrameListener listener) {
        frameListener = listener;
    }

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

    public synchronized void resume() {
        if (!running) {
            return;
        }
        if (!paused) {
            return;
        }

        markResumed();
    }

    private void markResumed() {
        lock.lock();
        paused = false;
        resumed.signal();
        lock.unlock();
    }

    public interface ReverseFrameListener {
        /**
         * Called when the decoder decodes a new frame.
         *
         * @param currentTimeUs Current frame time, counted back from the duration.
         */
        void onFrameAt(long currentTimeUs);

        /**
         * Called when the current decoded segment is finished (and then we re-seek).
         */
        void onKeyframeReached();


        /**
         * Called when the reversed decoding is done.
         */
        void onReverseEnd();
    }

    public synchronized void stop() {
        LFLog.d("MagicVideoNormalDecoder", "Stop");
        if (!running) {
            return;
        }
        // Wakes a paused loop before clearing running; join() waits for release(), and run() calls
        // onReverseEnd() on this path too.
        resume();
        running = false;
        try {
            thread.interrupt();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks 500 ms before timeUs to the preceding sync sample and returns its time if that lies
     * strictly before timeUs, otherwise steps back another 500 ms, stopping once the seek time is
     * 0. For example, timeUs 3,000,000 with sync samples at 0 and 2,000,000 seeks to 2,500,000,
     * lands on 2,000,000 and returns it.
     */
    private long findKeyframeBefore(long timeUs) {
        final long NUDGE_TIMESTAMP_US = 500 * 1000;
        // Step back until the sync sample found lies before the requested time
        long seekTime = (timeUs >= NUDGE_TIMESTAMP_US) ? (timeUs - NUDGE_TIMESTAMP_US) : 0;
        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long curSampleTime = extractor.getSampleTime();
        if (timeUs > curSampleTime || seekTime == 0) {
            return curSampleTime;
        } else {
            return findKeyframeBefore(seekTime);
        }
    }

    private void feedInput() {
        if (inputEnded) {
            return;
        }
        int index = codec.dequeueInputBuffer(12000);
        if (index >= 0) {
            ByteBuffer buffer = inputBuffers[index];
            buffer.clear();
            int sampleSize = extractor.readSampleData(buffer, 0);
            long sampleTime = extractor.getSampleTime();
            // A negative size means the stream has no sample left, so an empty end-of-stream
            // buffer is queued and feeding stops until a seek clears inputEnded.
            if (sampleSize >= 0) {
                int sampleFlags = extractor.getSampleFlags();
                codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sampleFlags);
            } else if (sampleSize == -1 || inputEnded) {
                codec.queueInputBuffer(index, 0, 0, sampleTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                LFLog.d("LfMedia", "Input video finish.");
            }
            // inputEnded is set once end of stream has been queued.
            if (sampleSize < 0) {
                inputEnded = true;
            } else {
                extractor.advance();
            }
        }
    }

    /**
     * Drains every output buffer ready within 12 ms and leaves only when the codec reports nothing
     * more; other notices just loop again. A segment finishes at end of stream or at the first
     * frame reaching startTimeUs, and both paths either end decoding or move to the next segment
     * through seekTo().
     */
    private void drainOutput() {
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
            if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(index, false);
                    continue;
                }
                // Reaching end of stream finishes the segment just as a frame at startTimeUs does
                // below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.releaseOutputBuffer(index, false);
                    if (frameListener != null) {
                        frameListener.onKeyframeReached();
                    }
                    // As below: the segment from the first sync sample is the last one.
                    if (lastOutputUs <= endSampleTimeUs) {
                        running = false;
                        break;
                    }
                    seekTo(lastOutputUs);
                    continue;
                }
                boolean canBeRendered = bufferInfo.size != 0;
                long timeUs = bufferInfo.presentationTimeUs;
                codec.releaseOutputBuffer(index, canBeRendered);
                if (codec != null && frameListener != null && canBeRendered) {
                    // Skip the duplicated frame at the segment's start time
                    if (timeUs == 0 || timeUs != lastOutputUs) {
                        // With durationUs 10,000,000, a frame at 9,966,000 us is reported at
                        // 34,000 us.
                        long currentTime = durationUs - timeUs;
                        frameListener.onFrameAt(currentTime);
                    }
                }
                boolean isAfterStartTime = timeUs >= startTimeUs;
                if (isAfterStartTime) {
                    if (frameListener != null) {
                        frameListener.onKeyframeReached();
                    }
                    if (lastOutputUs <= endSampleTimeUs) {
                        running = false;
                        break;
                    }
                    // After the flush the loop keeps polling until output times out, and
                    // feedInput() refills from the new sync sample on the next pass.
                    seekTo(lastOutputUs);
                }
            } else if (MediaCodec.INFO_TRY_AGAIN_LATER == index) {
                break;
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
