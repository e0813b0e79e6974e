/*
 * Re-encodes raw audio through a MediaCodec encoder using two threads that share the codec.
 * enqueue splits each input into chunks of at most maxInputSize and puts them on a blocking queue.
 * The input thread takes the chunks in order into free codec input buffers. The output thread
 * drains encoded buffers to the listener. An end-of-stream flag reaching the codec lets the input
 * thread end, and the same flag coming out ends the output thread, which also stops and releases
 * the codec. finish waits for both threads by joining them.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(18)
public class AudioEncoder {
    /**
     * Used by both threads; the output thread stops and releases it once end-of-stream comes out,
     * so nothing may touch it after that.
     */
    public MediaCodec codec;
    /**
     * Created without a capacity bound, so put in enqueue does not wait for space; it carries
     * chunks in order from the caller's thread to the input thread.
     */
    public LinkedBlockingQueue<EncodedChunk> inputQueue;
    public OutputThread outputThread;
    public InputThread inputThread;
    /**
     * Read from the format's KEY_MAX_INPUT_SIZE, so the format must carry that key; enqueue splits
     * inputs so no chunk exceeds it.
     */
    public int maxInputSize;

    private static class InputThread extends Thread {
        public MediaCodec codec;
        public LinkedBlockingQueue<EncodedChunk> inputQueue;

        public InputThread(MediaCodec codec, LinkedBlockingQueue<EncodedChunk> inputQueue) {
            this.codec = codec;
            this.inputQueue = inputQueue;
        }

        @Override
        public void run() {
            // 12,000 µs, or 12 ms, per dequeue attempt; on timeout the loop just tries again.
            long timeoutUs = 1000 * 12L;
            // Fetched once; indices returned by dequeueInputBuffer index into this array.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (true) {
                // A free input buffer is claimed before a chunk is taken, so the thread may hold
                // that buffer while it blocks in take.
                int inputBufferIndex = codec.dequeueInputBuffer(timeoutUs);
                if (inputBufferIndex < 0) {
                    continue;
                }
                EncodedChunk chunk = null;
                try {
                    chunk = inputQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // take only leaves chunk null when interrupted; the claimed buffer then goes in
                // empty with the end-of-stream flag, so the output thread can still finish.
                if (chunk == null) {
                    LFLog.d("AudioEncoder", "encode input audioData is null.");
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
                MediaCodec.BufferInfo bufferInfo = chunk.info;
                // duplicate gives its own position and limit over the same bytes, so narrowing it
                // to offset..offset+size leaves the chunk's buffer positions untouched.
                ByteBuffer audioData = chunk.data.duplicate();
                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                buffer.clear();
                audioData.position(bufferInfo.offset);
                audioData.limit(bufferInfo.offset + bufferInfo.size);
                buffer.position(0);
                // put throws BufferOverflowException if the chunk is larger than the input
                // buffer's space; enqueue caps each chunk at maxInputSize.
                buffer.put(audioData);
                // The bytes were written at position 0 of the codec buffer, so offset 0 is queued
                // whatever the chunk's own offset was.
                codec.queueInputBuffer(inputBufferIndex, 0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                // Because of the splitting in enqueue, only the last piece of an end-of-stream
                // input carries this flag.
                if ((chunk.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    LFLog.d("AudioEncoder", "encode input eos.");
                    return;
                }
            }
        }
    }

    private static class OutputThread extends Thread {
        public MediaCodec codec;
        public MediaCodec.BufferInfo bufferInfo;
        public AudioEncodeListener listener;
        /**
         * Written by finish on the caller's thread and read here at end-of-stream, hence volatile;
         * it is passed to onEncodeFinished unchanged.
         */
        public volatile boolean endOfStream;

        public OutputThread(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(AudioEncodeListener listener) {
            this.listener = listener;
        }

        public void setEndOfStream(boolean endOfStream) {
            this.endOfStream = endOfStream;
        }

        @Override
        public void run() {
            long timeoutUs = 1000 * 12L;
            while (true) {
                // Re-fetched each time INFO_OUTPUT_BUFFERS_CHANGED breaks the inner loop, so stale
                // indices never address an old array.
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                while (true) {
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                    if (outputBufferIndex >= 0) {
                        // Codec config output is released without reaching the listener.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            continue;
                        }
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        if (listener != null) {
                            // The buffer belongs to the codec and is released right after this
                            // call, so the listener must use its bytes before returning.
                            listener.onAudioEncode(outputBuffer, bufferInfo);
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        // The end-of-stream buffer is still passed to onAudioEncode first, even
                        // when its size is 0.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (listener != null) {
                                listener.onEncodeFinished(endOfStream);
                            }
                            // Runs after onEncodeFinished returns, on this thread.
                            codec.stop();
                            codec.release();
                            LFLog.d("AudioEncoder", "encode output eos.");
                            return;
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // 重新获取输出缓冲区
                        break;
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Other negative indices, such as a timeout, fall through, and the loop
                        // polls again.
                        MediaFormat outputFormat = codec.getOutputFormat();
                        if (listener != null) {
                            listener.onAudioFormatChange(outputFormat);
                        }
                    }
                }
            }
        }
    }

    /**
     * The threads are built here but run only after start.
     */
    public AudioEncoder(MediaCodec codec, MediaFormat format) {
        this.codec = codec;
        inputQueue = new LinkedBlockingQueue<>();
        inputThread = new InputThread(codec, inputQueue);
        outputThread = new OutputThread(codec);
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    public void setListener(AudioEncodeListener listener) {
        outputThread.setListener(listener);
    }

    /**
     * The codec is started before either thread, because both dequeue from it at once.
     */
    public void start() {
        codec.start();
        inputThread.start();
        outputThread.start();
    }

    /**
     * Splits one input into pieces no larger than maxInputSize, each keeping the original
     * timestamp and flags, except that only the last piece keeps the end-of-stream flag.
     * For example, size 10000 with a max of 4096 becomes 4096, 4096 and 1808.
     */
    public void enqueue(ByteBuffer audioData, MediaCodec.BufferInfo bufferInfo) {
        int remaining = bufferInfo.size;
        int offset = bufferInfo.offset;
        // A do-while runs at least once, so a size-0 input still queues one chunk, keeping a lone
        // end-of-stream flag.
        do {
            int bufferSize = remaining;
            if (remaining > maxInputSize) {
                LFLog.d("AudioEncoder", "Max min buffer size reached.");
                bufferSize = maxInputSize;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(offset, bufferSize, bufferInfo.presentationTimeUs,
                    remaining > bufferSize
                            ? bufferInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM
                            : bufferInfo.flags);
            EncodedChunk chunkData = MediaUtil.clone(audioData, info);
            try {
                inputQueue.put(chunkData);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offset += bufferSize;
            remaining -= bufferSize;
        } while (remaining > 0);
    }

    /**
     * Returns only after both threads have ended. This requires that an input carrying
     * end-of-stream was enqueued, or that the input thread was interrupted.
     */
    public void finish(boolean stopped) {
        outputThread.setEndOfStream(stopped);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioEncoder", "InputThread joined.");
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioEncoder", "OutputThread joined.");
    }
}
