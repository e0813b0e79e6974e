/*
 * Wraps a MediaCodec encoder so that frames go in through an input surface or input buffers, and
 * encoded output comes back to an EncoderListener on a separate OutputDrainer thread. Callers set
 * the listener, create any input surface, call startEncoding and finish with stopEncoding.
 * stopEncoding sends end of stream, waits for the drainer to reach it, and then stops and releases
 * the codec.
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 视频编码的封装
 */
@TargetApi(18)
public class VideoEncoder {

    /**
     * 编码数据监听
     */
    public interface EncoderListener {
        /**
         * 编码输出的视频信息
         *
         * @param mediaFormat
         */
        void onOutputFormatChanged(MediaFormat mediaFormat);

        /**
         * 编码完成的视频数据
         *
         * @param encodedBuffer
         * @param bufferInfo
         */
        void onEncodedData(ByteBuffer encodedBuffer, MediaCodec.BufferInfo bufferInfo);

        /**
         * 编码结束
         *
         * @param videoCanceled
         */
        void onEncodingFinished(boolean videoCanceled);
    }

    /**
     * 硬编码器
     */
    private MediaCodec codec;
    /**
     * Built together with the codec but only started by startEncoding.
     */
    private OutputDrainer outputDrainer;
    private boolean inputByBuffer;
    private ByteBuffer[] inputBuffers;
    private int width;
    private int height;
    private int bitrate;

    /**
     * 硬编码器封装类
     * MediaCodec
     *
     * @param codec
     */
    public VideoEncoder(MediaCodec codec) {
        this.codec = codec;
        outputDrainer = new OutputDrainer(this.codec);
    }


    /**
     * 创建编码输入的Surface
     *
     * @return
     */
    public Surface createInputSurface() {
        // MediaCodec allows this only after configure and before start, so it must come before
        // startEncoding.
        return codec.createInputSurface();
    }

    /**
     * 设置编码帧码率
     *
     * @param bitrate
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * 设置编码视频的宽高
     *
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * 设置编码监听器
     *
     * @param encoderListener
     */
    public void setListener(EncoderListener encoderListener) {
        outputDrainer.setListener(encoderListener);
    }

    /**
     * 开始硬编码
     *
     * @param inputByBuffer 是否通过输入缓冲区送入编码数据
     */
    public void startEncoding(boolean inputByBuffer) {
        // The codec is started before the drainer thread and before getInputBuffers, which needs a
        // started codec.
        codec.start();
        outputDrainer.start();
        this.inputByBuffer = inputByBuffer;
        if (inputByBuffer) {
            inputBuffers = codec.getInputBuffers();
        }
    }

    /**
     * 停止硬编码
     */
    public void stopEncoding(boolean videoCanceled) {
        //标记是否取消编码
        outputDrainer.setFinished(videoCanceled);
        // Surface input ends through signalEndOfInputStream, while buffer input needs an explicit
        // end-of-stream buffer.
        if (!inputByBuffer) {
            codec.signalEndOfInputStream();
        } else {
            //发送结束的编码
            sendEndOfStream();
        }
        try {
            //等待线程结束
            outputDrainer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The drainer exits only after the end-of-stream buffer, so joining it first keeps it from
        // dequeuing from a stopped codec.
        codec.stop();
        codec.release();
    }

    /**
     * 发送带结束标记的输入缓冲区
     */
    private void sendEndOfStream() {
        int inputBufferId;
        do {
            // Retries with a 12 ms timeout until an input buffer frees up, so this blocks for as
            // long as the encoder stays full.
            inputBufferId = codec.dequeueInputBuffer(12000L);
        } while (inputBufferId < 0);

        byte[] finished = new byte[1];
        ByteBuffer inputBuffer = inputBuffers[inputBufferId];
        inputBuffer.clear();
        inputBuffer.put(finished, 0, finished.length);
        // A single zero byte with time 0 carries the end-of-stream flag.
        codec.queueInputBuffer(inputBufferId, 0, finished.length, 0,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }


    /**
     * Background thread that pulls encoded data from the encoder and
     * hands it to the listener.
     */
    private static class OutputDrainer extends Thread {
        private MediaCodec codec;
        private EncoderListener listener;
        private MediaCodec.BufferInfo bufferInfo;
        /**
         * Holds the cancel flag passed to stopEncoding and reported through onEncodingFinished.
         */
        private boolean finished;

        /**
         * 输出端线程
         * @param codec
         */
        public OutputDrainer(MediaCodec codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(EncoderListener encoderListener) {
            this.listener = encoderListener;
        }

        public void setFinished(boolean videoCanceled) {
            this.finished = videoCanceled;
        }

        public void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                // Waits up to 12 ms per try; the loop ends only on the end-of-stream buffer.
                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 12000L);

                if (outputBufferId >= 0) {
                    // Codec-config buffers are not forwarded, but they are still released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // 跳过编码配置数据
                    } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // Released here because the break skips the shared release below.
                        codec.releaseOutputBuffer(outputBufferId, false);
                        // done
                        if (listener != null) {
                            listener.onEncodingFinished(finished);
                        }
                        break;
                    } else {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                        if (listener != null) {
                            listener.onEncodedData(outputBuffer, bufferInfo);
                        }
                    }
                    codec.releaseOutputBuffer(outputBufferId, false);
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaFormat = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onOutputFormatChanged(mediaFormat);
                    }
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The old array is no longer valid after this signal, so it is fetched again.
                    outputBuffers = codec.getOutputBuffers();
                }
            }
        }
    }
}
