package com.garbeto.media.controller;

/**
 * RecordController posts every callback to the main thread.
 */
public interface IRecordListener {
    /**
     * Audio format change callback.
     */
    void onAudioFormat();

    /**
     * Video format change callback.
     */
    void onVideoFormat();

    /**
     * Error callback.
     */
    void onError(int type);

    /**
     * first audio encoder frame
     */
    void onFirstAudio();

    /**
     * first video encoder frame
     */
    void onFirstVideo();

    void onStart();

    void onStop();

    void onPause();

    void onResume();
}
