/*
 * Checks the SoundTouch wrapper on generated sine tones: speed changes length but keeps pitch, the
 * rate factor changes both, semitones change only pitch, unity settings pass samples through
 * unchanged, and clear drops what was buffered. Length tolerances of 441 frames are 10 ms at 44100
 * Hz, and pitch is measured from one channel of the output.
 */
package com.garbeto.media.shortvideo.audio;

import static org.junit.Assert.assertEquals;

import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Speed, rate and pitch of player and recording audio through the soundtouch calls. */
public class SoundTouchTest {

    /**
     * Feeds 4000-byte chunks, whole 16-bit frames for mono and stereo, and drains after each put,
     * then flushes and drains again so the samples the processor still holds are counted.
     */
    private static byte[] process(SoundTouch touch, byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int offset = 0; offset < pcm.length; offset += 4000) {
            byte[] chunk = java.util.Arrays.copyOfRange(pcm, offset, Math.min(pcm.length, offset + 4000));
            touch.putSamples(chunk);
            int n;
            while ((n = touch.receiveSamples(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        touch.flushSamples();
        int n;
        while ((n = touch.receiveSamples(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void speedChangesLengthAndKeepsPitch() {
        byte[] tone = PcmResamplerTest.sine(440, 44100, 44100, 2, 0.5);
        SoundTouch touch = new SoundTouch(0, 2, 44100, 2, 1f, 1f);
        touch.initialize();
        touch.setSpeed(2f);
        byte[] fast = process(touch, tone);
        // 4*441 bytes is 441 stereo 16-bit frames, 10 ms; speed 2 halves the length while the tone
        // stays near 440 Hz.
        assertEquals(tone.length / 2, fast.length, 4 * 441);
        assertEquals(440, PcmResamplerTest.frequency(PcmResamplerTest.samples(fast, 2, 0), 44100), 5);

        // initialize again so the previous run's state and speed do not carry over.
        touch.initialize();
        touch.setSpeed(0.5f);
        byte[] slow = process(touch, tone);
        assertEquals(tone.length * 2, slow.length, 4 * 441);
        // Channel 1 is measured here and channel 0 above, so both channels carry the tone.
        assertEquals(440, PcmResamplerTest.frequency(PcmResamplerTest.samples(slow, 2, 1), 44100), 5);
    }

    @Test
    public void rateChangesBothAndSemitonesOnlyPitch() {
        byte[] tone = PcmResamplerTest.sine(440, 44100, 44100, 1, 0.5);
        SoundTouch touch = new SoundTouch(0, 1, 44100, 2, 1f, 1f);
        touch.initialize();
        touch.setRateFactor(2f);
        byte[] rate = process(touch, tone);
        // Rate 2 halves the length and doubles the pitch to 880 Hz.
        assertEquals(tone.length / 2, rate.length, 2 * 441);
        assertEquals(880, PcmResamplerTest.frequency(PcmResamplerTest.samples(rate, 1, 0), 44100), 5);

        touch.initialize();
        touch.setPitchSemitones(12f);
        // Twelve semitones is one octave, doubling 440 to 880 Hz while the length stays the same.
        byte[] octave = process(touch, tone);
        assertEquals(tone.length, octave.length, 2 * 441);
        assertEquals(880, PcmResamplerTest.frequency(PcmResamplerTest.samples(octave, 1, 0), 44100), 8);
    }

    @Test
    public void unchangedSettingsPassSamplesThroughAndClearDropsThem() {
        byte[] tone = PcmResamplerTest.sine(440, 44100, 4410, 1, 0.5);
        SoundTouch touch = new SoundTouch(0, 1, 44100, 2, 1f, 1f);
        touch.initialize();
        // Unity speed, rate and pitch must return the input byte for byte.
        org.junit.Assert.assertArrayEquals(tone, process(touch, tone));
        touch.putSamples(tone);
        // clear throws away samples not yet received, so the next receive yields nothing.
        touch.clear();
        assertEquals(0, touch.receiveSamples(new byte[64]));
    }
}
