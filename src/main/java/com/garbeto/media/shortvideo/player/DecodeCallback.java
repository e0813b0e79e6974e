/*
 * Callbacks reporting that a frame is available, or an error by integer code.
 */
package com.garbeto.media.shortvideo.player;

public interface DecodeCallback {
    void onFrameAvailable();
    void onError(int errorCode);
}
