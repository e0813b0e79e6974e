package com.garbeto.media.jni;

/**
 * Loads the LFGlJni native library when the class is first used; every method here is native.
 */
public class LFGlJni {
    static {
        System.loadLibrary("LFGlJni");
    }

    public static native void glReadPixels(int x, int y, int width, int height, int format, int dataType);

    /**
     * Returns a new byte array; degree, radio and border are passed to native code unchanged.
     */
    public static native byte[] convertRGBA2I420(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border);

    public static native byte[] convertRGBA2NV12(byte[] rgba, int width, int height, int degree, int radio, boolean flipHorizontal, int border);
}
