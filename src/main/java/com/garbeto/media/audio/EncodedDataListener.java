package com.garbeto.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the output of the audio encoder.
 */
public interface EncodedDataListener {
    void onAudioData(ByteBuffer bb, MediaCodec.BufferInfo bi);

    void onAudioFormatChange(MediaFormat mediaFormat);
}
