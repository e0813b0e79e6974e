/*
 * Drains encoded output from a MediaCodec encoder on a background thread and passes each
 * compressed buffer and its BufferInfo to EncodeCallback, along with output format changes and a
 * final onEncodeFinished. Frames enter through the Surface from createInputSurface or through
 * input buffers. start starts the codec and the drain thread; stop sends end of stream, waits for
 * the thread to see it, then stops and releases the codec. The setters store width, height and
 * frameRate, and no method here reads them.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 本类负责将已经使用MediaCodec解码为原始数据
 * 的数据进行编码，
 * 并将编码后的压缩数据用回调的形式传回调用者
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder {
    public MediaCodec codec;
    public EncodeThread encodeThread;
    public int width, height, frameRate;
    public ByteBuffer[] inputBuffers;
    public boolean inputSurfaceMode;

    public VideoEncoder(MediaCodec mediaCodec) {
        codec = mediaCodec;
        encodeThread = new EncodeThread(codec);
    }

    public Surface createInputSurface() {
        return codec.createInputSurface();
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(EncodeCallback callback) {
        encodeThread.setCallback(callback);
    }

    /**
     * inputBuffers is filled only when inputSurfaceMode is true, and stop depends on that. In that
     * mode the end of stream goes through sendEndOfStream's input buffer; otherwise it goes
     * through signalEndOfInputStream.
     */
    public void start(boolean inputSurfaceMode) {
        codec.start();
        encodeThread.start();
        this.inputSurfaceMode = inputSurfaceMode;
        if (inputSurfaceMode) {
            inputBuffers = codec.getInputBuffers();
        }
    }

    /**
     * The join must come before codec.stop, because the drain thread keeps calling
     * dequeueOutputBuffer until it sees the end-of-stream buffer. The finished value is passed
     * through to onEncodeFinished.
     */
    public void stop(boolean finished) {
        encodeThread.setEndOfStream(finished);
        if (!inputSurfaceMode) {
            codec.signalEndOfInputStream();
        } else {
            sendEndOfStream();
        }
        try {
            encodeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        codec.stop();
        codec.release();
    }

    private void sendEndOfStream() {
        int inputIndex;
        byte[] dummy = new byte[1];
        // Waits in 12 ms steps, with no limit, until an input buffer is free. A single dummy byte
        // carries the end-of-stream flag at timestamp 0.
        do {
            inputIndex = codec.dequeueInputBuffer(12000);
        } while (inputIndex < 0);

        ByteBuffer inputBuffer = inputBuffers[inputIndex];
        ((Buffer) inputBuffer).clear();
        inputBuffer.put(dummy, 0, dummy.length);
        codec.queueInputBuffer(inputIndex, 0, dummy.length, 0,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private static class EncodeThread extends Thread {
        public MediaCodec codec;
        public MediaCodec.BufferInfo bufferInfo;
        public EncodeCallback callback;
        public boolean endOfStream;

        public EncodeThread(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setCallback(EncodeCallback callback) {
            this.callback = callback;
        }

        public void setEndOfStream(boolean endOfStream) {
            this.endOfStream = endOfStream;
        }

        @Override
        public void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            int outputIndex;

            // The only exit is the end-of-stream buffer, so the end-of-stream signal from stop is
            // what lets this thread, and the join in stop, finish.
            while (true) {
                outputIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outputIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputIndex, false);
                        continue;
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        codec.releaseOutputBuffer(outputIndex, false);
                        if (callback != null) {
                            callback.onEncodeFinished(this.endOfStream);
                        }
                        break;
                    }

                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    if (callback != null) {
                        // The callback gets the codec-owned buffer before it is released, so it
                        // must use the data before returning.
                        callback.onVideoData(outputBuffer, bufferInfo);
                    }

                    codec.releaseOutputBuffer(outputIndex, false);

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    if (callback != null) {
                        callback.onVideoFormatChange(newFormat);
                    }
                }
            }
        }
    }

    interface EncodeCallback {
        void onVideoFormatChange(MediaFormat mediaFormat);

        void onVideoData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onEncodeFinished(boolean finished);
    }
}
