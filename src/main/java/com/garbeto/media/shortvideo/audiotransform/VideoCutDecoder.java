/*
 * Decodes video over a list of TimeRanges on one thread, alternating between feeding the codec
 * from the extractor and draining its output. Each nonempty frame is released for rendering, and
 * frames at or after the range start are reported to a VideoFrameListener with times shifted so
 * the ranges play back to back. setRanges creates the thread, so it must run before setListener,
 * requestStop, abort and startDecoding. The thread stops and releases the codec when it finishes,
 * so the codec is used once. requestStop takes effect at the next output buffer, while abort also
 * ends the loop before the next input.
 */
package com.garbeto.media.shortvideo.audiotransform;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频解码器 剪辑用
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCutDecoder {
    public MediaExtractor extractor;
    public MediaCodec codec;
    public VideoDecodeThread decodeThread;

    public VideoCutDecoder(MediaExtractor extractor, MediaCodec codec) {
        this.extractor = extractor;
        this.codec = codec;
    }

    public void startDecoding() {
        codec.start();
        decodeThread.start();
    }

    /**
     * flush discards queued input and pending output, so the codec must already be started.
     */
    public void seek(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
    }

    public void setListener(VideoFrameListener listener) {
        decodeThread.setListener(listener);
    }

    public void setRanges(ArrayList<TimeRange> ranges) {
        decodeThread = new VideoDecodeThread(codec, extractor, ranges);
    }

    public void requestStop() {
        decodeThread.setStopRequested(true);
    }

    public void abort() {
        decodeThread.setAborted(true);
    }

    /**
     * Owns the codec once started, and stops and releases it on every finishing path.
     */
    private static class VideoDecodeThread extends Thread {
        public MediaCodec codec;
        public MediaCodec.BufferInfo bufferInfo;
        public VideoFrameListener listener;
        public volatile boolean stopRequested;
        public volatile boolean aborted;
        public MediaExtractor extractor;
        public ArrayList<TimeRange> ranges;
        public long lastPresentationTime = 0;

        public VideoDecodeThread(MediaCodec codec, MediaExtractor extractor, ArrayList<TimeRange> ranges) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
            this.extractor = extractor;
            this.ranges = ranges;
        }

        public void setListener(VideoFrameListener listener) {
            this.listener = listener;
        }

        public void setStopRequested(boolean stop) {
            stopRequested = stop;
        }

        public void setAborted(boolean abort) {
            aborted = abort;
        }

        @Override
        public void run() {
            long prevEndPts = 0;
            long timeOffset = 0;
            boolean finish;
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                long startTimeUs = range.startUs;
                long endTimeUs = range.endUs;
                if (i == 0) {
                    timeOffset = 0;
                } else {
                    // The first range keeps its source times. For example, ranges 1,000,000 to
                    // 3,000,000 and 4,000,000 to 6,000,000 give offset 1,000,000 for the second,
                    // so a frame at 4,000,000 is reported at 3,000,000.
                    timeOffset += startTimeUs - prevEndPts;
                }
                finish = decodeRange(startTimeUs, endTimeUs, i == ranges.size() - 1, timeOffset);
                prevEndPts = endTimeUs;
                if (finish) {
                    break;
                }
            }
        }

        private boolean decodeRange(long startTimeUs, long endTimeUs, boolean isLast, long timeOffset) {
            boolean inputDone = false;
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // abort ends the loop at the top of each pass. Then the method finishes below.
            while (!aborted) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(12000L);
                    if (index >= 0) {
                        ByteBuffer buffer = inputBuffers[index];
                        buffer.clear();
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        if (sampleSize >= 0) {
                            int flags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                            // Samples are queued with their source times. The offset is applied
                            // only when reporting output.
                            codec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, flags);
                            extractor.advance();
                        }
                        // A negative size means the extractor is exhausted, so end of stream is
                        // queued with time 0.
                        inputDone = sampleSize < 0;
                        if (inputDone) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            LFLog.d("LfMedia", "Input video finish.");
                        }
                    }
                }
                // Output is drained on every pass, including after input has finished.
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000L);
                if (index >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                        continue;
                    }
                    // Empty buffers are released without rendering. Frames before startTimeUs,
                    // decoded from the preceding sync frame, are rendered but not reported.
                    boolean doRender = bufferInfo.size != 0;
                    long pts = bufferInfo.presentationTimeUs;
                    codec.releaseOutputBuffer(index, doRender);
                    if (doRender && pts >= startTimeUs) {
                        if (listener != null) {
                            // For example, after a frame reported at 3,000,000, a frame shifted to
                            // 2,960,000 is reported at 3,000,000.
                            bufferInfo.presentationTimeUs -= timeOffset;
                            // keep presentation times monotonic across ranges
                            if (bufferInfo.presentationTimeUs < lastPresentationTime) {
                                bufferInfo.presentationTimeUs = lastPresentationTime;
                            }
                            listener.onFrameAvailable(bufferInfo);
                        }
                        // Updated even with no listener, so the clamp keeps working for later
                        // frames.
                        lastPresentationTime = bufferInfo.presentationTimeUs;
                    }
                    boolean outputDone = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            || stopRequested || aborted;
                    if (outputDone) {
                        if (null != listener) {
                            listener.onFinished(stopRequested);
                        }
                        codec.stop();
                        codec.release();
                        return true;
                    }
                    // The first frame past the range end ends the range. On earlier ranges, the
                    // codec stays started for the next decodeRange.
                    if (pts > endTimeUs) {
                        if (isLast) {
                            if (null != listener) {
                                listener.onFinished(stopRequested);
                            }
                            codec.stop();
                            codec.release();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            // Reached only when aborted is set.
            if (null != listener) {
                listener.onFinished(stopRequested);
            }
            codec.stop();
            codec.release();
            return true;
        }
    }

    /**
     * onFinished receives stopRequested, so it is false when decoding ends by end of stream, range
     * end or abort alone.
     */
    public interface VideoFrameListener {
        void onFrameAvailable(MediaCodec.BufferInfo bufferInfo);

        void onFinished(boolean forceStop);
    }
}
