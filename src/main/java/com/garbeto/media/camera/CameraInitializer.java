/*
 * Throws when the device reports no camera. Otherwise the CameraManager singleton opens the
 * configured facing, which does nothing when a camera is already open.
 */
package com.garbeto.media.camera;

import android.content.Context;
import android.hardware.Camera;

import com.garbeto.media.camera.exception.CameraInitException;
import com.garbeto.media.camera.exception.CameraLockedException;

/**
 * Opens the configured camera unless it is open already.
 */
public class CameraInitializer {
    public static void initialize(Context context) throws CameraLockedException, CameraInitException {
        if (Camera.getNumberOfCameras() <= 0) {
            throw new CameraInitException("No camera on this device");
        }
        CameraManager.getInstance().open();
    }
}
