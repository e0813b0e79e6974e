/*
 * Decodes audio through a MediaCodec on two threads. InputThread seeks to each TimeRange and feeds
 * samples whose timestamps are rebased to that range's start. OutputThread drains decoded PCM to
 * an AudioDecodeListener. Ranges must be set before startDecoding, because InputThread.run
 * iterates them. Both threads end only once end of stream has passed through the codec.
 * InputThread releases the extractor when it queues end of stream, and OutputThread stops and
 * releases the codec after seeing it, so a decoder instance runs once.
 */
package com.garbeto.media.shortvideo.audiotransform;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.shortvideo.audio.AudioDecodeListener;
import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 音频解码器 剪辑用
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioCutDecoder {
    public MediaCodec codec;
    public InputThread inputThread;
    public OutputThread outputThread;

    /**
     * Both threads share the codec, which must be configured but not yet started, since
     * startDecoding calls start on it.
     */
    public AudioCutDecoder(MediaCodec codec, MediaExtractor extractor) {
        this.codec = codec;
        inputThread = new InputThread(codec, extractor);
        outputThread = new OutputThread(codec);
    }

    public void startDecoding() {
        codec.start();
        inputThread.start();
        outputThread.start();
    }

    /**
     * Replaces any earlier ranges with this single one rather than appending to them.
     */
    public void addRange(long startTimeUs, long endTimeUs) {
        ArrayList<TimeRange> ranges = new ArrayList<>();
        ranges.add(new TimeRange(startTimeUs, endTimeUs));
        setRanges(ranges);
    }

    public void setDecodeListener(AudioDecodeListener listener) {
        outputThread.setListener(listener);
    }

    public void setRanges(ArrayList<TimeRange> ranges) {
        inputThread.setRanges(ranges);
    }

    public void setLoop(boolean loop) {
        inputThread.setLoopEnabled(loop);
    }

    /**
     * The input thread sees the flag after its next advance and queues end of stream. The output
     * thread exits only after that end-of-stream buffer comes out, so input is joined first.
     */
    public void stopDecoding() {
        inputThread.setStopRequested(true);
        outputThread.setStopRequested(true);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioCutDecoder", "InputThread joined.");
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioCutDecoder", "OutputThread joined.");
    }

    /**
     * Joins without asking either thread to stop, so it returns once the ranges or the file are
     * exhausted. An interrupt while waiting on one thread is logged, and the other is still
     * joined.
     */
    public void waitUntilFinished() {
        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (InterruptedException e) {
                LFLog.e("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                LFLog.e("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
    }

    private static class OutputThread extends Thread {
        public MediaCodec codec;
        public MediaCodec.BufferInfo bufferInfo;
        public volatile boolean stopRequested;
        public AudioDecodeListener listener;

        public OutputThread(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(AudioDecodeListener listener) {
            this.listener = listener;
        }

        public void setStopRequested(boolean stop) {
            stopRequested = stop;
        }

        @Override
        public void run() {
            // Uses the array-based buffer API, so the array is refreshed on
            // INFO_OUTPUT_BUFFERS_CHANGED below.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            boolean outputDone = false;
            while (!outputDone) {
                // Waits up to 12,000 microseconds. Other negative results, such as
                // try-again-later, just loop back.
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000L);
                if (index >= 0) {
                    // Codec config buffers carry no PCM, so they are returned without reaching the
                    // listener.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                        continue;
                    }
                    ByteBuffer buffer = outputBuffers[index];
                    if (listener != null) {
                        // The listener gets the codec-owned buffer and the shared BufferInfo. The
                        // buffer is released right after this call, so the listener must copy the
                        // data before returning.
                        listener.onAudioDecode(buffer, bufferInfo);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                        if (listener != null) {
                            // stopRequested is reported as the force flag, so a normal end of
                            // input passes false.
                            listener.onDecodeFinished(stopRequested);
                        }
                        LFLog.d("AudioCutDecoder", "Decode finish");
                        break;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onAudioFormatChanged(newFormat);
                    }
                }
            }
            // Shutdown of the codec happens here, after end of stream, rather than in
            // stopDecoding.
            codec.stop();
            codec.release();
        }
    }


    private static class InputThread extends Thread {
        public MediaCodec codec;
        public MediaExtractor extractor;
        public ArrayList<TimeRange> ranges;
        public volatile boolean stopRequested;
        public volatile boolean loopEnabled;

        /**
         * Time added each time looping rewinds the extractor, so queued timestamps keep increasing
         * across passes.
         */
        public long loopOffset;
        /**
         * Timestamp queued with the current buffer: the sample time plus loopOffset, minus the
         * range start.
         */
        public long adjustedTime;

        public InputThread(MediaCodec codec, MediaExtractor extractor) {
            this.codec = codec;
            this.extractor = extractor;
        }

        public void setRanges(ArrayList<TimeRange> ranges) {
            this.ranges = ranges;
        }

        public void setStopRequested(boolean stop) {
            stopRequested = stop;
        }

        public void setLoopEnabled(boolean enabled) {
            loopEnabled = enabled;
        }

        @Override
        public void run() {
            boolean finish;
            // ranges must be set before the thread starts. A true result from feedRange means end
            // of stream was queued, which ends the loop.
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                finish = feedRange(range.startUs, range.endUs, range.durationUs, i == ranges.size() - 1);
                if (finish) {
                    break;
                }
            }
        }

        private boolean feedRange(long startTime, long endTime, long duration, boolean isLastRange) {
            boolean inputDone = false;
            // Seeking to the previous sync sample can land before startTime. Those early samples
            // are handled at the inRange check below.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            long lastFeedTime = 0;
            while (!inputDone) {
                int index = codec.dequeueInputBuffer(12000L);
                if (index >= 0) {
                    ByteBuffer buffer = inputBuffers[index];
                    buffer.clear();
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    // getSampleTime returns -1 at end of file, so lastFeedTime keeps the last real
                    // timestamp.
                    if (sampleTime > 0) {
                        lastFeedTime = sampleTime;
                    }
                    // For example, a range from 2,000,000 to 5,000,000 with loopOffset 0 maps a
                    // sample at 2,500,000 to 500,000.
                    adjustedTime = loopOffset + sampleTime - startTime;

                    boolean inRange = false;
                    // A sample whose rebased time reaches the range duration is out of range. In
                    // that example, a sample at 5,000,000 gives 3,000,000, which is not below
                    // 3,000,000.
                    if (adjustedTime < duration) {
                        if (sampleTime < endTime && sampleTime >= 0) {
                            inRange = true;
                        } else if (loopEnabled) {
                            // past the range end: restart the range and shift timestamps
                            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            // Adds how far the last fed sample went past the range start. The slot
                            // goes back empty, and the loop continues without advancing.
                            loopOffset += lastFeedTime - startTime;
                            LFLog.d("AudioCutDecoder", "Input audio going to loop");
                            codec.queueInputBuffer(index, 0, 0, adjustedTime, 0);
                            continue;
                        }
                    }

                    // The extractor is advanced before this buffer is queued. So when it runs out
                    // or a stop is requested, this slot carries the end-of-stream flag instead of
                    // the sample just read.
                    inputDone = (!extractor.advance() || stopRequested);
                    if (inputDone) {
                        if (loopEnabled && !stopRequested) {
                            // With looping on, reaching the end of the file rewinds to time 0 and
                            // grows the offset by the last fed timestamp.
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            loopOffset += lastFeedTime;
                            inputDone = false;
                            codec.queueInputBuffer(index, 0, 0, adjustedTime, 0);
                            continue;
                        }
                        codec.queueInputBuffer(index, 0, 0, adjustedTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        LFLog.d("AudioCutDecoder", inputDone ? "Input audio finish" : "Input audio interrupted");
                        extractor.release();
                        return true;
                    }

                    // Samples before startTime, which the sync seek pulled in, are queued as empty
                    // buffers. Only in-range samples carry data.
                    if (inRange) {
                        if (sampleSize >= 0 && sampleTime >= startTime) {
                            // Sample flags are passed only when positive; otherwise 0.
                            int flags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                            codec.queueInputBuffer(index, 0, sampleSize, adjustedTime, flags);
                        } else {
                            codec.queueInputBuffer(index, 0, 0, adjustedTime, 0);
                        }
                    } else if (isLastRange) {
                        codec.queueInputBuffer(index, 0, 0,
                                adjustedTime, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        extractor.release();
                        return true;
                    } else {
                        codec.queueInputBuffer(index, 0, 0, adjustedTime, 0);
                        return false;
                    }
                }
            }
            return false;
        }
    }
}
