/*
 * Stand-in for the native "LFGlJni" library (libLFGlJni.so, not available on this host): reads
 * the bound framebuffer through GLES20 and converts RGBA frames to I420 or NV12 in Java. The frame
 * is first cropped by border pixels on each edge, scaled down by radio (1 keeps the size),
 * mirrored when asked and turned clockwise by degree (0, 90, 180 or 270); the output width and
 * height are made even. Colours use BT.601 limited range.
 */
package lfgljni;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LFGlJniStandIn {
    private static ByteBuffer pixels;

    /** Reads the bound framebuffer into the buffer that pixels() returns. */
    public static synchronized void glReadPixels(int x, int y, int width, int height, int format, int dataType) {
        int size = width * height * 4;
        if (pixels == null || pixels.capacity() < size) {
            pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        pixels.clear();
        GLES20.glReadPixels(x, y, width, height, format, dataType, pixels);
    }

    public static synchronized ByteBuffer pixels() {
        return pixels;
    }

    public static byte[] convertRGBA2I420(byte[] rgba, int width, int height, int degree, int radio,
                                          boolean flipHorizontal, int border) {
        return convert(rgba, width, height, degree, radio, flipHorizontal, border, false);
    }

    public static byte[] convertRGBA2NV12(byte[] rgba, int width, int height, int degree, int radio,
                                          boolean flipHorizontal, int border) {
        return convert(rgba, width, height, degree, radio, flipHorizontal, border, true);
    }

    private static byte[] convert(byte[] rgba, int width, int height, int degree, int radio,
                                  boolean flip, int border, boolean semiPlanar) {
        int scale = Math.max(1, radio);
        int crop = border > 0 && border * 2 < width && border * 2 < height ? border : 0;
        int srcW = (width - 2 * crop) / scale;
        int srcH = (height - 2 * crop) / scale;
        boolean swap = ((degree % 360) + 360) % 180 == 90;
        int outW = (swap ? srcH : srcW) & ~1;
        int outH = (swap ? srcW : srcH) & ~1;
        if (outW <= 0 || outH <= 0) {
            return new byte[0];
        }
        int turn = ((degree % 360) + 360) % 360;
        byte[] out = new byte[outW * outH * 3 / 2];
        int[] rgb = new int[3];
        int uvBase = outW * outH;
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                sample(rgba, width, crop, scale, srcW, srcH, turn, flip, ox, oy, rgb);
                out[oy * outW + ox] = (byte) clamp((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128 >> 8) + 16);
            }
        }
        for (int oy = 0; oy < outH; oy += 2) {
            for (int ox = 0; ox < outW; ox += 2) {
                int r = 0, g = 0, b = 0;
                for (int d = 0; d < 4; d++) {
                    sample(rgba, width, crop, scale, srcW, srcH, turn, flip, ox + (d & 1), oy + (d >> 1), rgb);
                    r += rgb[0];
                    g += rgb[1];
                    b += rgb[2];
                }
                r /= 4;
                g /= 4;
                b /= 4;
                byte u = (byte) clamp((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                byte v = (byte) clamp((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                int index = (oy / 2) * (outW / 2) + ox / 2;
                if (semiPlanar) {
                    out[uvBase + 2 * index] = u;
                    out[uvBase + 2 * index + 1] = v;
                } else {
                    out[uvBase + index] = u;
                    out[uvBase + uvBase / 4 + index] = v;
                }
            }
        }
        return out;
    }

    /** The RGB of output pixel (ox, oy): undoes the turn and the mirror, then averages scale x scale. */
    private static void sample(byte[] rgba, int width, int crop, int scale, int srcW, int srcH, int turn,
                               boolean flip, int ox, int oy, int[] rgb) {
        int sx, sy;
        switch (turn) {
            case 90:
                sx = oy;
                sy = srcH - 1 - ox;
                break;
            case 180:
                sx = srcW - 1 - ox;
                sy = srcH - 1 - oy;
                break;
            case 270:
                sx = srcW - 1 - oy;
                sy = ox;
                break;
            default:
                sx = ox;
                sy = oy;
        }
        if (flip) {
            sx = srcW - 1 - sx;
        }
        int r = 0, g = 0, b = 0;
        for (int dy = 0; dy < scale; dy++) {
            for (int dx = 0; dx < scale; dx++) {
                int p = ((crop + sy * scale + dy) * width + crop + sx * scale + dx) * 4;
                r += rgba[p] & 0xFF;
                g += rgba[p + 1] & 0xFF;
                b += rgba[p + 2] & 0xFF;
            }
        }
        int n = scale * scale;
        rgb[0] = r / n;
        rgb[1] = g / n;
        rgb[2] = b / n;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
