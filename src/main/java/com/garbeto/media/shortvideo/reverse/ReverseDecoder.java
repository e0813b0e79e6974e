/*
 * Decodes a video backwards in segments on its own thread. From a target time it seeks to a key
 * frame at least half a second earlier, decodes forward until a frame reaches the target, then
 * makes that key frame the next target, so segments run from the end toward the start. Frames,
 * segment ends and completion or stop reach DecodeCallback. Callers set the callback and then call
 * start, which starts the codec before the thread; stop only raises a flag that the thread checks
 * after each frame.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.utils.LFLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 本类负责将已经读取了的压缩数据用MediaCodec进行解码，
 * 并将解码后的原始数据用回调的形式传回调用者
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReverseDecoder {
    public MediaCodec codec;
    public DecodeThread decodeThread;

    public ReverseDecoder(MediaExtractor extractor, MediaCodec mediaCodec, long startTimeUs) {
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec = mediaCodec;
        decodeThread = new DecodeThread(codec, extractor, startTimeUs);
    }

    public void start() {
        codec.start();
        decodeThread.start();
    }

    public void setCallback(DecodeCallback callback) {
        decodeThread.setCallback(callback);
    }

    public void stop() {
        decodeThread.setStopRequested(true);
    }

    private static class DecodeThread extends Thread {
        public MediaCodec codec;
        public ByteBuffer[] inputBuffers;
        public MediaCodec.BufferInfo bufferInfo;
        public DecodeCallback callback;
        public MediaExtractor extractor;

        /**
         * seekTimeUs is the key frame where the current segment begins and becomes the next
         * target. targetTimeUs is the time that ends the segment. endTimeUs is the first key
         * frame, and no segment is decoded before it.
         */
        public long seekTimeUs;
        public long targetTimeUs;
        public long startTimeUs;
        public long endTimeUs;

        public boolean inputEnded;
        public boolean released;
        public volatile boolean stopRequested;

        public DecodeThread(MediaCodec codec, MediaExtractor extractor, long startTimeUs) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
            this.extractor = extractor;
            this.startTimeUs = startTimeUs;
        }

        //找到目标时间之前的关键帧
        private long findKeyFrameBefore(long targetTimeUs) {
            // Steps back 500 ms and seeks to the sync sample at or before that point. If that
            // sample is still at or after the target and the step was not clamped to 0, it steps
            // back again. Example: a target of 3,000,000 us steps to 2,500,000; with key frames
            // every 2 s the seek lands on 2,000,000, which is below the target and is returned.
            long firstKeyFrameBeforeTarget = targetTimeUs - 500 * 1000;
            if (firstKeyFrameBeforeTarget <= 0) {
                firstKeyFrameBeforeTarget = 0;
            }
            extractor.seekTo(firstKeyFrameBeforeTarget, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long sampleTimeUs = extractor.getSampleTime();
            if (targetTimeUs <= sampleTimeUs && firstKeyFrameBeforeTarget != 0) {
                return findKeyFrameBefore(firstKeyFrameBeforeTarget);
            } else {
                return sampleTimeUs;
            }
        }

        private void feedInput() {
            if (inputEnded) {
                return;
            }
            int inputIndex = codec.dequeueInputBuffer(12000);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                ((Buffer) inputBuffer).clear();
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                long sampleTimeUs = extractor.getSampleTime();

                if (sampleSize >= 0) {
                    int flag = 0;
                    // Sample flags are passed through only when positive, so a sample without
                    // flags queues with flag 0.
                    if (extractor.getSampleFlags() > 0) {
                        flag = extractor.getSampleFlags();
                    }
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTimeUs, flag);
                    extractor.advance();
                }

                // A negative size marks the end of the extractor's data. Queuing an empty
                // end-of-stream buffer makes the codec emit an EOS output, which drainOutput turns
                // into the next segment.
                inputEnded = sampleSize < 0;
                if (inputEnded) {
                    codec.queueInputBuffer(inputIndex, 0, 0, sampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    LFLog.d("LfMedia", "Input video finish.");
                }
            }
        }

        private void drainOutput() {
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
            if (outputIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(outputIndex, false);
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.releaseOutputBuffer(outputIndex, false);
                    if (callback != null) {
                        callback.onVideoGopEnd();
                    }
                    seekTo(seekTimeUs);
                } else {
                    boolean doRender = bufferInfo.size != 0;
                    long presentTimeUs = bufferInfo.presentationTimeUs;
                    codec.releaseOutputBuffer(outputIndex, doRender);
                    if (callback != null && doRender) {
                        // Subtracting from startTimeUs turns a forward timestamp into a distance
                        // back from the start point: a start of 5,000,000 and a frame at 4,200,000
                        // give 800,000.
                        callback.onVideoDecode(startTimeUs - presentTimeUs);
                    }
                    // Once a frame reaches the target the segment ends. Decoding moves back
                    // another segment only while the segment's key frame lies after the first key
                    // frame; otherwise the codec is released and the finish is reported as not
                    // stopped.
                    if (presentTimeUs >= targetTimeUs) {
                        Log.d("Test", "Gop end");
                        if (callback != null) {
                            callback.onVideoGopEnd();
                        }
                        if (seekTimeUs > endTimeUs) {
                            seekTo(seekTimeUs);
                        } else {
                            releaseCodec();
                            if (callback != null) {
                                callback.onVideoDecodeFinish(false);
                            }
                        }
                    }
                    // The released check stops a stop request from releasing a codec that the
                    // segment-end branch has just released.
                    if (stopRequested && !released) {
                        releaseCodec();
                        if (callback != null) {
                            callback.onVideoDecodeFinish(true);
                        }
                    }
                }
            }
        }

        private void releaseCodec() {
            LFLog.d("Mp4ReverseDecoder", "Release mediacodec.");
            released = true;
            codec.stop();
            codec.release();
        }

        public void markEndTime() {
            // Seeking from 0 to the next sync sample records the first key frame time, the point
            // that ends backward decoding.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
            endTimeUs = extractor.getSampleTime();
        }

        public void seekTo(long targetTimeUs) {
            // A zero target leaves nothing before it to decode, so the codec is released and
            // decoding is reported complete.
            if (targetTimeUs == 0) {
                releaseCodec();
                if (callback != null) {
                    callback.onVideoDecodeFinish(false);
                }
            } else {
                // The flush drops the queued input and output of the abandoned segment, and
                // clearing inputEnded lets feedInput read again from the new key frame position.
                inputEnded = false;
                this.targetTimeUs = targetTimeUs;
                seekTimeUs = findKeyFrameBefore(targetTimeUs);
                codec.flush();
            }
        }

        public void setCallback(DecodeCallback callback) {
            this.callback = callback;
        }

        public void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        @Override
        public void run() {
            // The input buffers are fetched here because start has already started the codec. The
            // loop runs until one of the release paths sets released.
            inputBuffers = codec.getInputBuffers();
            markEndTime();
            seekTo(startTimeUs);
            while (!released) {
                feedInput();
                drainOutput();
            }
        }
    }

    interface DecodeCallback {
        void onVideoDecode(long pts);

        void onVideoGopEnd();

        void onVideoDecodeFinish(boolean stopped);
    }
}
