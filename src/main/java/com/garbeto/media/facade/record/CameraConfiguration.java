package com.garbeto.media.facade.record;

/**
 * Which camera to open and the preview size and rate to ask it for.
 */
public class CameraConfiguration {
    public enum Facing {
        BACK,
        FRONT
    }

    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;
    public static final int DEFAULT_FPS = 30;

    public Facing facing = Facing.FRONT;
    public int width = DEFAULT_WIDTH;
    public int height = DEFAULT_HEIGHT;
    public int fps = DEFAULT_FPS;

    public static CameraConfiguration createDefault() {
        return new CameraConfiguration();
    }
}
