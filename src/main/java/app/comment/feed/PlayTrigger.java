/*
 * Declares five constants, IDLE through RECODE, with no fields or methods.
 */
package app.comment.feed;

public enum PlayTrigger {
    IDLE,
    CLICK,
    AUTO,
    SECOND_AUTO,
    RECODE
}
