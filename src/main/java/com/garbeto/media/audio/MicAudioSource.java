/*
 * Wraps an AudioRecord. start() builds and starts a fresh one, read() forwards to it, and stop()
 * releases it. start() and stop() are synchronized, and read() copies the field once so its null
 * check and its call use the same record.
 */
package com.garbeto.media.audio;

import android.media.AudioRecord;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.utils.LFLog;

/**
 * The microphone through AudioRecord.
 */
public class MicAudioSource implements AudioSource {
    private static final String TAG = "MicAudioSource";
    private AudioRecord audioRecord;

    public MicAudioSource() {
    }

    @Override
    public synchronized boolean start(AudioConfiguration configuration) {
        // Any earlier record is released before a repeated start.
        stop();
        int bufferSize = AudioCalculator.getBufferSize(configuration);
        if (bufferSize <= 0) {
            return false;
        }
        try {
            audioRecord = new AudioRecord(configuration.source, configuration.frequency,
                    configuration.channel, configuration.encoding, bufferSize * 2);
            // The constructor can return a record that failed to initialize, so its state is
            // checked before recording.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return false;
            }
            audioRecord.startRecording();
            return true;
        } catch (RuntimeException e) {
            LFLog.e(TAG, "start failed: " + e);
            audioRecord = null;
            return false;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int size) {
        AudioRecord record = audioRecord;
        if (record == null) {
            // Negative, so AudioThread ends its loop.
            return -1;
        }
        return record.read(buffer, offset, size);
    }

    @Override
    public synchronized void stop() {
        if (audioRecord != null) {
            try {
                // stop() throws on a record that never started; release still follows.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
