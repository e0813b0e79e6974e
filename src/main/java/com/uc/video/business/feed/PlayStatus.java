package com.uc.video.business.feed;

/**
 * The state of the feed's current video as the playback service reports it.
 */
public enum PlayStatus {
    LOADING,
    PLAYING,
    FAIL
}
