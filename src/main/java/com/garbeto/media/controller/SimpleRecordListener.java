package com.garbeto.media.controller;

/**
 * An IRecordListener that ignores every event; subclasses take the ones they need.
 */
public class SimpleRecordListener implements IRecordListener {
    @Override
    public void onAudioFormat() {
    }

    @Override
    public void onVideoFormat() {
    }

    @Override
    public void onError(int type) {
    }

    @Override
    public void onFirstAudio() {
    }

    @Override
    public void onFirstVideo() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
