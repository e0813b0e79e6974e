/*
 * Reads a video's bitrate, rotation, frame rate, size and duration through a VideoInfo built from
 * a file path. If building it throws, the exception is printed and mediaInfo stays null, so every
 * getter returns 0 instead of failing.
 */
package com.garbeto.media.facade;

import com.garbeto.media.shortvideo.effect2.VideoInfo;

public class VideoInfoFetcher {
    public VideoInfo mediaInfo;

    public VideoInfoFetcher(String videoPath) {
        try {
            // Any exception is swallowed here, so callers should treat 0 from the getters as an
            // unreadable file.
            mediaInfo = new VideoInfo(videoPath, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBitrate() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getBitrate();
    }

    public int getDegree() {
        if (mediaInfo == null) {
            return 0;
        }
        // The degree reported is the VideoInfo rotation value.
        return mediaInfo.getRotation();
    }

    public int getFrameRate() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getFrameRate();
    }

    public int getWidth() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getWidth();
    }

    public int getHeight() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getHeight();
    }

    public long getDuration() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getDuration();
    }
}
