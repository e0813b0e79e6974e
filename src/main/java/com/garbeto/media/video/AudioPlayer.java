/*
 * Serializes calls on one AudioTrack through its synchronized methods, so playback control, writes
 * and re-initialization from different threads do not interleave. init tears down any existing
 * track before building a new one. Every other method does nothing, or returns 0 or
 * PLAYSTATE_STOPPED, while track is null.
 */
package com.garbeto.media.video;

import android.media.AudioTrack;

/**
 * Synchronized wrapper around an AudioTrack; calls do nothing while no track exists.
 */

public class AudioPlayer {

    public AudioTrack track;
    
    synchronized public int getPlaybackPosition() {
        return track != null ? track.getPlaybackHeadPosition() : 0;
    }
    
    synchronized public int write(byte[] buffer, int offset, int size) {
        return track != null ? track.write(buffer, offset, size) : 0;
    }
    
    synchronized public void setVolume(float leftVolume, float rightVolume) {
        if (track != null) {
            track.setStereoVolume(leftVolume, rightVolume);
        }
    }
    
    synchronized public void init(int streamType, int sampled, int channels, int bits, int size, int mode) {
        if (track != null) {
            // AudioTrack.stop throws IllegalStateException on a track that never initialized, so
            // the state is checked before stopping; release runs either way.
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }
            track.release();
            track = null;
        }
        track = new AudioTrack(streamType, sampled, channels, bits, size, mode);
    }
    
    synchronized public void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }
    
    synchronized public void stop() {
        // The same state check guards stop, play and pause, so they do nothing on a track that
        // failed to initialize instead of throwing.
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.stop();
        }
    }
    
    synchronized public void play() {
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }
    
    synchronized public void pause() {
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
        }
    }
    
    synchronized public void flush() {
        if (track != null) {
            track.flush();
        }
    }
    
    synchronized public int getPlayState() {
        return track != null ? track.getPlayState() : AudioTrack.PLAYSTATE_STOPPED; 
    }
}
