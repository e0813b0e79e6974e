package com.garbeto.media.gl;

/**
 * The OpenGL ES version that the engine's EGL contexts ask for.
 */
public class EglSettings {
    private static final EglSettings INSTANCE = new EglSettings();
    private int glVersion = 2;

    public static EglSettings getInstance() {
        return INSTANCE;
    }

    public int getGlVersion() {
        return glVersion;
    }

    public void setGlVersion(int glVersion) {
        this.glVersion = glVersion;
    }
}
