/*
 * Receives each captured frame as a bitmap, with its time and index.
 */
package com.garbeto.media.facade.frame;

import android.graphics.Bitmap;

public interface FrameCallback {
    void onFrameReady(Bitmap bitmap, long time, int index);
}
