/*
 * Lists four playback states: loading, playing, paused and failed.
 */
package app.detail;

public enum PlayState {
    LOADING,
    PLAYING,
    PAUSE,
    FAIL
}
