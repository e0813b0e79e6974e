/*
 * Pairs an opened Camera with its id, facing and orientation. CameraManager writes the preview
 * size after choosing one.
 */
package com.garbeto.media.camera;

import android.hardware.Camera;

/**
 * The opened android.hardware.Camera together with its data.
 */
public class CameraProxy extends CameraData {
    public final Camera camera;

    public CameraProxy(Camera camera, int cameraID, Camera.CameraInfo info) {
        this.camera = camera;
        this.cameraID = cameraID;
        this.facing = info.facing;
        this.orientation = info.orientation;
    }

    public Camera getCamera() {
        return camera;
    }
}
