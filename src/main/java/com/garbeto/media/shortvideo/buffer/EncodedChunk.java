/*
 * Pairs a data buffer with the BufferInfo giving offset, size, time and flags.
 */
package com.garbeto.media.shortvideo.buffer;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class EncodedChunk {
    public ByteBuffer data;
    public MediaCodec.BufferInfo info;
}
