/*
 * Holds audio capture settings, built through a Builder that starts from 48 kHz mono 16-bit PCM
 * from the voice-communication source, with bps 64. build() probes the device: it keeps the first
 * of 48000, 32000, 16000 and 8000 that AudioRecord accepts for the builder's channel and encoding,
 * and falls back to 44100. Only frequency stays assignable after construction.
 */
package com.garbeto.media.configuration;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Audio Configuration Class, include frequency, channel and format.
 */
public final class AudioConfiguration {
    public static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public static final int DEFAULT_AUDIO_BPS = 64;
    public static final int DEFAULT_AUDIO_FREQUENCY = 48000;
    public static final int DEFAULT_AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int DEFAULT_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Not final, unlike the other settings, so it can be changed after build().
     */
    public int frequency;
    public final int encoding;
    public final int channel;
    public final int source;
    public final int bps;

    public static AudioConfiguration createDefault() {
        return new Builder().build();
    }

    public static AudioConfiguration createAllSupport() {
        return new Builder().setFrequency(8000).setChannel(AudioFormat.CHANNEL_IN_MONO).build();
    }

    private AudioConfiguration(Builder builder) {
        frequency = builder.frequency;
        encoding = builder.encoding;
        channel = builder.channel;
        source = builder.source;
        bps = builder.bps;
    }

    public static class Builder {
        public int frequency = DEFAULT_AUDIO_FREQUENCY;
        public int channel = DEFAULT_AUDIO_CHANNEL;
        public int encoding = DEFAULT_AUDIO_ENCODING;
        public int source = DEFAULT_AUDIO_SOURCE;
        public int bps = DEFAULT_AUDIO_BPS;

        public Builder() {
        }

        public Builder setFrequency(int val) {
            frequency = val;
            return this;
        }

        public Builder setChannel(int val) {
            channel = val;
            return this;
        }

        public Builder setEncoding(int val) {
            encoding = val;
            return this;
        }

        public Builder setSource(int val) {
            source = val;
            return this;
        }

        public Builder setBps(int val) {
            bps = val;
            return this;
        }

        private int getValidSampleRates() {
            for (int rate : new int[]{48000, 32000, 16000, 8000}) {  // add the rates you wish to check against
                // getMinBufferSize returns a negative error code when the rate, channel and
                // encoding combination is unsupported on the device, so such a rate is skipped.
                int bufferSize = AudioRecord.getMinBufferSize(rate, channel, encoding);
                if (bufferSize < 0) {
                    continue;
                }
                return rate;
            }
            // Reached only when all four probed rates fail; 44100 itself is not probed.
            return 44100;
        }

        public AudioConfiguration build() {
            // The probed rate replaces any value given to setFrequency, so the built frequency
            // always comes from the probe.
            frequency = getValidSampleRates();
            return new AudioConfiguration(this);
        }
    }
}
