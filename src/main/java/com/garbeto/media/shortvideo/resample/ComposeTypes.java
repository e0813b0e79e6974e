/*
 * Shared lifecycle states and callbacks for the compose pipeline; AudioComposerFile drives the
 * state and calls the listener.
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

@TargetApi(18)
public class ComposeTypes {
    /**
     * AudioComposerFile moves from INIT to PREPARED to RUNNING and ends at FINISHED or INTERRUPT
     * from its encoder's finish callback; ERROR comes from preparation or resampling failures.
     */
    public enum ComposeState {
        INIT,
        PREPARED,
        RUNNING,
        ERROR,
        INTERRUPT,
        FINISHED
    }
    public interface ComposeListener {
        /**
         * process 0-1
         * @param progress
         */
        void onProgress(float progress);

        /**
         * 音视频的format变更通知
         * @param format
         */
        void onFormatChanged(MediaFormat format);

        /**
         * 获取音视频的encode后的数据
         * @param buffer
         * @param bufferInfo
         */
        void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        /**
         * 合成完毕
         */
        void onFinished(boolean isInterrupt);
    }
}
