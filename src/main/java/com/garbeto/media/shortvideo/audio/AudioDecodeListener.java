/*
 * Callbacks from an audio decoder: a changed output format, each decoded buffer with its info, and
 * the end of decoding.
 */
package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface AudioDecodeListener {
    void onAudioFormatChanged(MediaFormat format);
    void onAudioDecode(ByteBuffer data, MediaCodec.BufferInfo info);
    void onDecodeFinished(boolean requested);
}
