package com.garbeto.media.utils;

import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.facade.record.RecordMode;

/**
 * The output of a duet or follow-shoot recording: the view's aspect at a 720-pixel width (the
 * modes lay their pictures out inside it).
 */
public class VideoConfigFactory {
    public static VideoConfiguration createConfig(int viewWidth, int viewHeight, RecordMode mode) {
        VideoConfiguration configuration = VideoConfiguration.createDefault();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return configuration;
        }
        int width = VideoConfiguration.DEFAULT_WIDTH;
        int height = width * viewHeight / viewWidth;
        configuration.width = MediaUtil.getVideoSize(width);
        configuration.height = MediaUtil.getVideoSize(height);
        return configuration;
    }
}
