/*
 * Loads the LFGlJni native library once, when the class initializes, and exposes three wrappers
 * for pixel readback and RGBA-to-I420/NV12 conversion. Each wrapper checks NATIVE on every call,
 * so the native methods are reached only when loading worked.
 */
package com.garbeto.media.jni;

import lfgljni.LFGlJniStandIn;

public class LFGlJni {
    // Without the native library (as on a JVM host) the calls go to lfgljni.LFGlJniStandIn.
    public static final boolean NATIVE;
    static {
        boolean loaded;
        try {
            // A missing library raises UnsatisfiedLinkError. Catching it lets class initialization
            // finish with NATIVE set to false, instead of the class failing to load.
            System.loadLibrary("LFGlJni");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
        NATIVE = loaded;
    }

    public static void readPixels(int x, int y, int width, int height, int format, int dataType) {
        if (NATIVE) glReadPixels(x, y, width, height, format, dataType);
        else LFGlJniStandIn.glReadPixels(x, y, width, height, format, dataType);
    }

    public static byte[] toI420(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border) {
        return NATIVE ? convertRGBA2I420(rgba, width, height, degree, radio, flipHorizontal, border)
                : LFGlJniStandIn.convertRGBA2I420(rgba, width, height, degree, radio, flipHorizontal, border);
    }

    public static byte[] toNV12(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border) {
        return NATIVE ? convertRGBA2NV12(rgba, width, height, degree, radio, flipHorizontal, border)
                : LFGlJniStandIn.convertRGBA2NV12(rgba, width, height, degree, radio, flipHorizontal, border);
    }

    /**
     * Calling these declarations directly while NATIVE is false fails with UnsatisfiedLinkError,
     * because no native implementation was bound.
     */
    public static native void glReadPixels(int x, int y, int width, int height, int format, int dataType);

    public static native byte[] convertRGBA2I420(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border);

    public static native byte[] convertRGBA2NV12(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border);
}
