/*
 * Reads a video file's width, height, duration, bitrate and rotation through
 * MediaMetadataRetriever in the constructor and, when asked, its frame rate from the video track's
 * MediaFormat; the getters return the public fields the constructor filled. A value whose metadata
 * key is absent keeps its default of 0, and every field stays 0 when the path is empty or the file
 * does not exist.
 */
package com.garbeto.media.shortvideo.effect2;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;

/**
 * 视频信息类
 */

public class VideoInfo {
    //宽、高、时长、比特率
    public int width, height, bitrate;
    /**
     * Duration comes from METADATA_KEY_DURATION, which the retriever reports in milliseconds.
     */
    public long duration;

    //视频角度
    public int rotation;

    //视频帧率
    public int frameRate;

    /**
     * Metadata values arrive as decimal strings and are parsed with Integer.valueOf or
     * Long.valueOf, so a non-numeric value throws NumberFormatException out of the constructor.
     * The finally block releases the retriever even when setDataSource or a read fails.
     */
    public VideoInfo(String videoPath, boolean getFrameRate) throws IOException {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
        mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());

        String videoWidth = mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (!TextUtils.isEmpty(videoWidth)) {
            width = Integer.valueOf(videoWidth);
        }

        String videoHeight = mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(videoHeight)) {
            height = Integer.valueOf(videoHeight);
        }

        String videoDuration = mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(videoDuration)) {
            duration = Long.valueOf(videoDuration);
        }

        String videoBitrate = mediaMetadataRetriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (!TextUtils.isEmpty(videoBitrate)) {
            bitrate = Integer.valueOf(videoBitrate);
        }

        String videoRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(videoRotation)){
            rotation = Integer.valueOf(videoRotation);
        }

        } finally {
            mediaMetadataRetriever.release();
        }

        // Frame rate is read only on request, because it needs a second pass with a
        // MediaExtractor. A missing KEY_FRAME_RATE gives -1, while a caught IOException is printed
        // and leaves frameRate at 0, so callers can tell the two cases apart.
        if (getFrameRate) {
            try {
                MediaExtractor videoMediaExtractor = MediaUtil.createExtractor(videoPath);
                try {
                int videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoMediaExtractor);
                MediaFormat mediaFormat = videoMediaExtractor.getTrackFormat(videoTrackIndex);
                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } else {
                    frameRate = -1;
                }
                } finally {
                    videoMediaExtractor.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getRotation(){
        return rotation;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
