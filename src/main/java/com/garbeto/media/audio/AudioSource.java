package com.garbeto.media.audio;

import com.garbeto.media.configuration.AudioConfiguration;

/**
 * A source of 16-bit PCM for recording (the microphone, or PCM that the app hands in).
 */
public interface AudioSource {
    /** Opens the source for the configuration; false when it can't be used. */
    boolean start(AudioConfiguration configuration);

    /** Reads up to size bytes into buffer at offset; returns the count, or a negative error. */
    int read(byte[] buffer, int offset, int size);

    void stop();
}
