package com.garbeto.media.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RGBA frames to the encoder's YUV layouts, turned and mirrored. */
public class LFGlJniTest {
    // A 2x2 frame: red, green / blue, white
    private static final byte[] FRAME = {
            (byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255,
            0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
    private static final int RED = 82, GREEN = 144, BLUE = 41, WHITE = 235;

    @Test
    public void knownColoursGiveTheirLumaAndAveragedChroma() {
        byte[] i420 = LFGlJni.toI420(FRAME, 2, 2, 0, 1, false, 0);
        assertArrayEquals(new byte[]{(byte) RED, (byte) GREEN, (byte) BLUE, (byte) WHITE}, java.util.Arrays.copyOf(i420, 4));
        assertEquals(6, i420.length);
        // the mean of the four colours is (127, 127, 127): grey, no colour
        assertEquals(128, i420[4] & 0xFF, 1);
        assertEquals(128, i420[5] & 0xFF, 1);
        byte[] nv12 = LFGlJni.toNV12(FRAME, 2, 2, 0, 1, false, 0);
        assertArrayEquals(i420, nv12);
    }

    @Test
    public void turnMirrorAndScaleMovePixels() {
        byte[] turned = LFGlJni.toI420(FRAME, 2, 2, 90, 1, false, 0);
        assertArrayEquals(new byte[]{(byte) BLUE, (byte) RED, (byte) WHITE, (byte) GREEN}, java.util.Arrays.copyOf(turned, 4));
        byte[] mirrored = LFGlJni.toI420(FRAME, 2, 2, 0, 1, true, 0);
        assertArrayEquals(new byte[]{(byte) GREEN, (byte) RED, (byte) WHITE, (byte) BLUE}, java.util.Arrays.copyOf(mirrored, 4));
        // a 4x4 frame of the 2x2 blocks halves back to the 2x2 one
        byte[] big = new byte[4 * 4 * 4];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                System.arraycopy(FRAME, ((y / 2) * 2 + x / 2) * 4, big, (y * 4 + x) * 4, 4);
            }
        }
        assertArrayEquals(LFGlJni.toI420(FRAME, 2, 2, 0, 1, false, 0), LFGlJni.toI420(big, 4, 4, 0, 2, false, 0));
        assertArrayEquals(LFGlJni.toI420(FRAME, 2, 2, 0, 1, false, 0), LFGlJni.toI420(big, 4, 4, 0, 1, false, 1));
    }
}
