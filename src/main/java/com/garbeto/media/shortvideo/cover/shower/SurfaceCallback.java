/*
 * Single-method callback interface that hands an android.view.Surface to its implementer.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.view.Surface;

public interface SurfaceCallback {
    public void onSurfaceReady(Surface surface);
}
