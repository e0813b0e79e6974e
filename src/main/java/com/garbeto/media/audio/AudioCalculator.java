package com.garbeto.media.audio;

import android.media.AudioRecord;

import com.garbeto.media.configuration.AudioConfiguration;

/**
 * Buffer sizes of audio capture.
 */
public class AudioCalculator {
    /** The capture buffer for the configuration; zero or less when the device can't record it. */
    public static int getBufferSize(AudioConfiguration configuration) {
        int minSize = AudioRecord.getMinBufferSize(configuration.frequency, configuration.channel,
                configuration.encoding);
        if (minSize <= 0) {
            return minSize;
        }
        return Math.max(minSize, 2048);
    }
}
