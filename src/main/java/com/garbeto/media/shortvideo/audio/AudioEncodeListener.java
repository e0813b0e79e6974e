/*
 * Callbacks that AudioEncoder2 calls from its output thread with each encoded buffer and, at end
 * of stream, the flag passed to stop().
 */
package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface AudioEncodeListener {
    void onAudioFormatChange(MediaFormat format);
    void onAudioEncode(ByteBuffer data, MediaCodec.BufferInfo info);
    void onEncodeFinished(boolean requested);
}
