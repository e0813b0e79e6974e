/*
 * Checks two static PcmConverter helpers on short native-order 16-bit buffers against hand-worked
 * results: downmixing stereo to mono, then mixing two tracks with a weight on each and clamping.
 */
package com.garbeto.media.shortvideo.resample;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The PCM steps of composing a recording with its music: channel conversion, then mixing. */
public class PcmConverterTest {

    private static byte[] pcm(int... samples) {
        // The expected and input arrays are both built here in native order, so they compare byte
        // for byte.
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        for (int sample : samples) {
            buffer.putShort((short) sample);
        }
        return buffer.array();
    }

    @Test
    public void stereoSixteenBitBecomesMonoAverage() {
        byte[] mono = PcmConverter.convertBits(pcm(100, 300, -3, -3, 32767, 32767), 2, 16, 1, 16);
        // Formats 2, 16 to 1, 16 turn stereo 16-bit into mono 16-bit: three input frames give
        // three samples.
        assertArrayEquals(pcm(200, -2, 32766), mono);
    }

    @Test
    public void mixWeighsClampsAndKeepsTheLongerTail() {
        byte[] music = pcm(1000, 20000, -20000, 7);
        byte[] voice = pcm(3000, 20000, -20000);
        byte[] mixed = PcmConverter.mixBuffers(music, voice, music.length, voice.length, 0.5f, 1.0f);
        // 500 + 3000; 10000 + 20000; -10000 - 20000; the music's last sample is copied as it is
        assertArrayEquals(pcm(3500, 30000, -30000, 7), mixed);
        // 20000 + 20000 and -20000 - 20000 leave the 16-bit range and clamp to 32767 and -32768;
        // the lengths 4 and 4 are bytes, two samples each.
        byte[] loud = PcmConverter.mixBuffers(pcm(20000, -20000), pcm(20000, -20000), 4, 4, 1.0f, 1.0f);
        assertArrayEquals(pcm(32767, -32768), loud);
    }
}
