/*
 * Encodes audio buffers through a MediaCodec using two worker threads joined by a blocking queue.
 * queueEncodedData splits each caller buffer into chunks no larger than the format's maximum input
 * size and queues them. InputThread copies chunks into codec input buffers, and OutputThread
 * drains codec output to the AudioEncodeListener. Calls go in the order constructor, optional
 * listeners, start(), any number of queueEncodedData calls, then stop(requested). stop()
 * interrupts the input thread, which sends end of stream; the output thread ends when that flag
 * comes out, and then the codec is stopped and released.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncoder2 {
    /**
     * Owned by this encoder: stop() stops and releases it, so callers must not use it afterwards.
     */
    public MediaCodec codec;
    /**
     * Read and written only inside the synchronized start() and stop(), which makes repeated calls
     * to either one no-ops.
     */
    public boolean started;

    /**
     * Unbounded, so put() never waits for space; this is the only hand-off between the caller's
     * thread and the input thread.
     */
    public LinkedBlockingQueue<EncodedChunk> bufferQueue;
    public InputThread inputThread;
    public OutputThread outputThread;

    /**
     * Upper bound on each queued chunk, so a chunk always fits in one codec input buffer; the
     * format must carry KEY_MAX_INPUT_SIZE.
     */
    public int maxInputSize;

    /**
     * The codec is expected to be configured already; the format is read only for its maximum
     * input size, and the threads are created here but not started.
     */
    public AudioEncoder2(MediaCodec aac, MediaFormat format) {
        codec = aac;
        bufferQueue = new LinkedBlockingQueue<EncodedChunk>();
        inputThread = new InputThread(aac, bufferQueue);
        outputThread = new OutputThread(aac);
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    public synchronized void start() {
        if (started) {
            return;
        }

        // The codec starts before the threads, because their first dequeue calls need a running
        // codec.
        codec.start();

        inputThread.start();
        outputThread.start();

        started = true;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        outputThread.setTimeoutListener(listener);
    }

    public void setEncodeListener(AudioEncodeListener listener) {
        outputThread.setEncodeListener(listener);
    }

    /**
     * Example: with info.size 10000 and maxInputSize 4096, three chunks of 4096, 4096 and 1808
     * bytes are queued at offsets offset, offset+4096 and offset+8192, all with the same
     * presentation time. With size 0 the do-while still queues one empty chunk carrying the
     * original flags, so an empty end-of-stream buffer still reaches the codec.
     */
    public void queueEncodedData(ByteBuffer data, MediaCodec.BufferInfo info) {
        int dataLeft = info.size;
        int queueOffset = info.offset;

        // Split the data into chunks that fit into the codec's input buffers
        do {
            int chunkSize = dataLeft;
            if (chunkSize > maxInputSize) {
                LFLog.d("AudioEncode", "Max min buffer size reached.");
                chunkSize = maxInputSize;
            }

            MediaCodec.BufferInfo cloneInfo = new MediaCodec.BufferInfo();
            // End of stream is cleared on every chunk except the last, because the input thread
            // stops at the first chunk that carries it.
            cloneInfo.set(queueOffset, chunkSize, info.presentationTimeUs,
                    dataLeft > chunkSize ? info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM : info.flags);
            EncodedChunk encodedChunk = MediaUtil.clone(data, cloneInfo);
            try {
                bufferQueue.put(encodedChunk);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            queueOffset += chunkSize;
            dataLeft -= chunkSize;
        } while (dataLeft > 0);
    }

    /**
     * The interrupt makes the input thread pass on what is still queued, then queue end of
     * stream (unless a queued chunk carries it). The output thread ends once that flag comes out,
     * so both joins finish before the codec is stopped and released.
     */
    public synchronized void stop(boolean requested) {
        if (!started) {
            return;
        }

        inputThread.interrupt();
        // Set before the joins so that the volatile value is in place when the output thread
        // reports end of stream.
        outputThread.setStopRequested(requested);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioEncode", "InputThread joined.");
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LFLog.d("AudioEncode", "OutputThread joined.");
        // The codec is stopped and released only after both threads have returned, since both of
        // them call it.
        codec.stop();
        codec.release();
        started = false;
    }

    /**
     * Static, so it touches only the codec and queue passed in and none of the encoder's fields.
     */
    private static class InputThread extends Thread {
        public MediaCodec codec;
        public LinkedBlockingQueue<EncodedChunk> bufferQueue;

        public InputThread(MediaCodec aac, LinkedBlockingQueue<EncodedChunk> encodedQueue) {
            codec = aac;
            bufferQueue = encodedQueue;
        }

        @Override
        public void run() {
            // Fetched once; each index from dequeueInputBuffer selects a buffer in this array.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            boolean stopping = false;
            while (true) {
                // The timeout is 12000 microseconds (12 ms); a negative index means that no buffer
                // was free in that time.
                int inputBufferIndex = codec.dequeueInputBuffer(12000);
                // A codec that gives no buffer while the thread is interrupted would keep it here
                // for ever: the stop is kept, and the next buffers take what is still queued, then
                // the end of stream.
                if (inputBufferIndex < 0 && Thread.interrupted()) {
                    // Thread.interrupted() clears the flag, so from here on the stop is carried
                    // only by stopping.
                    stopping = true;
                }
                if (inputBufferIndex >= 0) {
                    EncodedChunk chunk = null;
                    try {
                        // While running, take() waits for the next chunk. Once stopping, poll()
                        // returns null on an empty queue, and that null is what queues end of
                        // stream.
                        chunk = stopping ? bufferQueue.poll() : bufferQueue.take();
                    } catch (InterruptedException e) {
                        // take() throws when the interrupt arrives while it waits or is already
                        // pending; the thread then switches to draining the queue without waiting.
                        stopping = true;
                        chunk = bufferQueue.poll();
                    }
                    if (chunk == null) {
                        // Interrupted: signal end of stream and finish
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    } else {
                        MediaCodec.BufferInfo info = chunk.info;
                        // The duplicate has its own position and limit, so setting them here
                        // leaves the chunk's buffer unchanged.
                        ByteBuffer data = chunk.data.duplicate();

                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        inputBuffer.position(0);
                        // Copies exactly the bytes from offset to offset+size to the start of the
                        // input buffer; queueEncodedData keeps size at or below maxInputSize, so
                        // the bytes fit.
                        inputBuffer.put(data);

                        codec.queueInputBuffer(inputBufferIndex, 0, info.size,
                                info.presentationTimeUs, info.flags);
                        // A chunk that already carries end of stream ends the thread, so no second
                        // end-of-stream buffer is queued.
                        if ((chunk.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private class OutputThread extends Thread {
        public MediaCodec codec;
        /**
         * A single BufferInfo is reused for every dequeue, so a listener sees its values change
         * with the next buffer.
         */
        public MediaCodec.BufferInfo bufferInfo;

        public TimeoutListener timeoutListener;
        public AudioEncodeListener encodeListener;

        /**
         * Volatile because stop() writes it on the caller's thread while this thread reads it at
         * end of stream.
         */
        public volatile boolean stopRequested;

        public OutputThread(MediaCodec aac) {
            codec = aac;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setTimeoutListener(TimeoutListener listener) {
            timeoutListener = listener;
        }

        public void setEncodeListener(AudioEncodeListener listener) {
            encodeListener = listener;
        }

        public void setStopRequested(boolean requested) {
            stopRequested = requested;
        }

        @Override
        public void run() {
            while (true) {
                // The outer loop fetches the array again after INFO_OUTPUT_BUFFERS_CHANGED; the
                // indices refer to the current array.
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                while (true) {
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                    if (outputBufferIndex >= 0) {
                        // Codec-config buffers are released without reaching the listener.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                        } else {
                            ByteBuffer data = outputBuffers[outputBufferIndex];
                            if (encodeListener != null) {
                                // The buffer is released right after this call, so the listener
                                // must finish with data before it returns.
                                encodeListener.onAudioEncode(data, bufferInfo);
                            }

                            codec.releaseOutputBuffer(outputBufferIndex, false);

                            // End of stream is reported after its own buffer has gone to
                            // onAudioEncode, and the thread then ends.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                if (encodeListener != null){
                                    encodeListener.onEncodeFinished(stopRequested);
                                }
                                return;
                            }
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        break;
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (timeoutListener != null) {
                            timeoutListener.onTimeout();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the output thread each time a dequeue times out.
     */
    public interface TimeoutListener {
        void onTimeout();
    }
}
