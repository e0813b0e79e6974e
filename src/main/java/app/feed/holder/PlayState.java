/*
 * Four playback states for a feed item: loading, playing, paused and failed.
 */
package app.feed.holder;

public enum PlayState {
    LOADING,
    PLAYING,
    PAUSE,
    FAIL
}
