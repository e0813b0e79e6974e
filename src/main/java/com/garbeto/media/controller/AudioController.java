/*
 * Owns the AudioThread for a recording. startRecording builds it from the audio source, using a
 * new MicAudioSource when none was set, and from the current configuration, then attaches the
 * encoded-data listener and starts it. Gain, volume and mute live in fields, so values set while
 * idle are applied when the thread is created, and values set during recording are forwarded at
 * once. Pause, resume and stop act only on an existing thread and do nothing before the first
 * start.
 */
package com.garbeto.media.controller;

import com.garbeto.media.audio.AudioSource;
import com.garbeto.media.audio.AudioThread;
import com.garbeto.media.audio.EncodedDataListener;
import com.garbeto.media.audio.MicAudioSource;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.utils.LFLog;

/**
 * This class manage audio recording.
 */
public class AudioController {
    public AudioThread audioThread;
    public EncodedDataListener encodedDataListener;
    public AudioSource audioSource;
    public float gain = 1.0f;
    public float volume = 1.0f;
    public boolean mute;
    /**
     * Built when the controller is created, so the sample-rate probe in AudioConfiguration.build()
     * runs then.
     */
    public AudioConfiguration audioConfiguration = AudioConfiguration.createDefault();

    public void startRecording() {
        LFLog.d("LfMedia", "Audio Recording start");
        if (audioSource == null) {
            audioSource = new MicAudioSource();
        }
        // Each start replaces audioThread with a new thread; the previous one is not stopped here,
        // which is stopRecording's job.
        audioThread = new AudioThread(audioSource, audioConfiguration);
        audioThread.setListener(encodedDataListener);
        audioThread.start();
        // The stored levels are pushed to the new thread, so settings made while idle take effect.
        audioThread.setVolume(volume);
        audioThread.setMute(mute);
        audioThread.setGain(gain);
    }

    public void pauseRecording() {
        LFLog.d("LfMedia", "Audio Recording pause");
        if (audioThread != null) {
            audioThread.setPaused(true);
        }
    }

    public void resumeRecording() {
        LFLog.d("LfMedia", "Audio Recording resume");
        if (audioThread != null) {
            audioThread.setPaused(false);
        }
    }

    public void stopRecording() {
        LFLog.d("LfMedia", "Audio Recording stop");
        if (audioThread != null) {
            // The listener is cleared before stopRecording is called on the thread.
            audioThread.setListener(null);
            audioThread.stopRecording();
        }
    }

    public void setGain(float gain) {
        this.gain = gain;
        if(audioThread != null) {
            audioThread.setGain(gain);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if(audioThread != null) {
            audioThread.setVolume(volume);
        }
    }

    public void setMute(boolean mute) {
        LFLog.d("LfMedia", "Audio Recording mute: " + mute);
        this.mute = mute;
        if(audioThread != null) {
            audioThread.setMute(mute);
        }
    }

    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public void setEncodedDataListener(EncodedDataListener listener) {
        this.encodedDataListener = listener;
    }

    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        this.audioConfiguration = audioConfiguration;
    }
}
