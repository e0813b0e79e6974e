/*
 * Checks PcmResampler on synthetic 16-bit little-endian sine tones. The helpers build interleaved
 * PCM, read one channel back, and measure frequency by zero crossings and level by RMS over the
 * middle 80 percent of a signal. The tests compare those measurements before and after a rate
 * change. sine, samples and frequency are public because the player and resampler tests reuse them
 * to make input and check output.
 */
package com.garbeto.media.shortvideo.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Sample-rate conversion of the music track before it is mixed with the voice. */
public class PcmResamplerTest {

    public static byte[] sine(double frequency, int rate, int frames, int channels, double amplitude) {
        // Two bytes per sample per channel, low byte first; for example, 44100 stereo frames make
        // 176400 bytes.
        byte[] pcm = new byte[frames * channels * 2];
        for (int f = 0; f < frames; f++) {
            // Amplitude 0.5 gives peaks near ±16384 (0.5 × 32767, rounded), and the same value
            // goes to every channel of the frame.
            short s = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * frequency * f / rate));
            for (int c = 0; c < channels; c++) {
                int i = (f * channels + c) * 2;
                pcm[i] = (byte) s;
                pcm[i + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    public static short[] samples(byte[] pcm, int channels, int channel) {
        short[] out = new short[pcm.length / 2 / channels];
        for (int f = 0; f < out.length; f++) {
            int i = (f * channels + channel) * 2;
            // The low byte is masked so its sign bit doesn't spread, while the high byte keeps its
            // sign, which yields a signed 16-bit value.
            out[f] = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
        }
        return out;
    }

    /** Frequency from the rising zero crossings of the middle part of a signal. */
    public static double frequency(short[] s, int rate) {
        int first = -1, last = -1, count = 0;
        // Skipping the first and last tenth keeps start-up and tail transients out of the count;
        // once the length reaches 10, starting at length/10 keeps s[i - 1] in range.
        for (int i = s.length / 10; i < s.length * 9 / 10; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                if (first < 0) {
                    first = i;
                } else {
                    count++;
                }
                last = i;
            }
        }
        // The first crossing only sets the start, so count full periods span last - first samples;
        // 1000 Hz at 16000 Hz crosses every 16 samples, giving count·16000/(16·count) = 1000.
        return count * (double) rate / (last - first);
    }

    static double rms(short[] s) {
        double sum = 0;
        for (int i = s.length / 10; i < s.length * 9 / 10; i++) {
            sum += (double) s[i] * s[i];
        }
        // The sum is divided by 0.8·length, the size of the summed window, then scaled to full
        // scale 32768; a sine of amplitude A gives about A/√2, so 0.5 gives about 0.354.
        return Math.sqrt(sum / (s.length * 0.8)) / 32768.0;
    }

    private static byte[] resample(byte[] in, int from, int to, int channels) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is read right after construction with no other call, so the constructor
        // itself performs the whole conversion into out.
        new PcmResampler(new ByteArrayInputStream(in), out, from, to, 2, 2, channels,
                Integer.MAX_VALUE, 0.0, 0, true);
        return out.toByteArray();
    }

    @Test
    public void resampledSineKeepsItsFrequencyLevelAndDuration() throws IOException {
        byte[] out = resample(sine(1000, 44100, 44100, 2, 0.5), 44100, 16000, 2);
        // One second at 16000 Hz, stereo and 16-bit, is 16000 × 4 bytes, within two frames either
        // way.
        assertEquals(16000 * 4, out.length, 8);
        for (int c = 0; c < 2; c++) {
            short[] s = samples(out, 2, c);
            assertEquals(1000, frequency(s, 16000), 2);
            // 0.5/√2 ≈ 0.354 is the input tone's RMS, so the level must survive the rate change
            // within 0.02.
            assertEquals(0.5 / Math.sqrt(2), rms(s), 0.02);
        }
        byte[] up = resample(sine(440, 22050, 22050, 1, 0.5), 22050, 48000, 1);
        // 22050 frames at 22050 Hz make one second, so mono output at 48000 Hz is about 96000
        // bytes.
        assertEquals(48000 * 2, up.length, 4);
        assertEquals(440, frequency(samples(up, 1, 0), 48000), 1);
    }

    @Test
    public void tonesAboveTheNewNyquistAreFilteredOut() throws IOException {
        // 10 kHz lies above 8 kHz, half of 16000, so the resampled tone must nearly vanish: RMS
        // below 0.01 against about 0.354 at the input.
        byte[] out = resample(sine(10000, 44100, 44100, 1, 0.5), 44100, 16000, 1);
        assertTrue(rms(samples(out, 1, 0)) < 0.01);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedSampleSizesAreRefused() throws IOException {
        // Only the first size argument differs from resample's call (3 instead of 2), and
        // construction must throw IllegalArgumentException.
        new PcmResampler(new ByteArrayInputStream(new byte[12]), new ByteArrayOutputStream(), 44100, 16000,
                3, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
    }
}
