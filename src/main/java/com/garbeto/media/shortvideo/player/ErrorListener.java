/*
 * Callback that receives a numeric player error code and returns a boolean.
 */
package com.garbeto.media.shortvideo.player;

public interface ErrorListener {
    boolean onError(int errorCode);
}
