package com.garbeto.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Output listener for {@link VideoEncoder2} that receives the encoded data and output format.
 *
 */

public interface VideoEncoderListener {
    /**
     * The buffer is released back to the codec right after this returns.
     */
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    public void onOutputFormatChanged(MediaFormat mediaFormat);
}
