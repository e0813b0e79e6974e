/*
 * Declares four constants, IDLE, PLAYING, PAUSE and FAIL, with no behavior.
 */
package app.comment.feed;

public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSE,
    FAIL
}
