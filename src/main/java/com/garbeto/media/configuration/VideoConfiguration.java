/*
 * Mutable encoder settings with public defaults: 720x1280 at 30 fps and 2500 kbps. createDefault
 * keeps every default, while create replaces only width, height and bitrate.
 */
package com.garbeto.media.configuration;

import android.media.MediaFormat;

/**
 * Video Configuration: output size, frame rate, bitrate (kbps) and key-frame interval of the
 * encoder.
 */
public final class VideoConfiguration {
    public static final int DEFAULT_WIDTH = 720;
    public static final int DEFAULT_HEIGHT = 1280;
    public static final int DEFAULT_FPS = 30;
    public static final int DEFAULT_BITRATE = 2500;
    public static final int DEFAULT_IFI = 1;
    public static final String DEFAULT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    public int width = DEFAULT_WIDTH;
    public int height = DEFAULT_HEIGHT;
    public int fps = DEFAULT_FPS;
    public int bitrate = DEFAULT_BITRATE;
    public int ifi = DEFAULT_IFI;
    public String mime = DEFAULT_MIME;

    public static VideoConfiguration createDefault() {
        return new VideoConfiguration();
    }

    /**
     * For example, create(540, 960, 1500) yields 540x960 at 1500 kbps, still at 30 fps with the
     * default interval and AVC mime.
     */
    public static VideoConfiguration create(int width, int height, int bitrate) {
        VideoConfiguration configuration = new VideoConfiguration();
        configuration.width = width;
        configuration.height = height;
        configuration.bitrate = bitrate;
        return configuration;
    }
}
