/*
 * Defines the sink for encoder output: format changes and encoded samples for the video and audio
 * tracks, plus the start, stop, pause, resume and release lifecycle calls.
 */
package com.garbeto.media.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IProcessor {
    void setNeedVideoAudio(boolean needVideo, boolean needAudio);
    void onVideoFormatChange(MediaFormat format);
    void onVideoData(ByteBuffer data, MediaCodec.BufferInfo info);
    void onAudioFormatChange(MediaFormat format);
    void onAudioData(ByteBuffer data, MediaCodec.BufferInfo info);
    void start();
    void stop();
    void pause();
    void resume();
    void release();
}
