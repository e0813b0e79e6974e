package com.garbeto.media.camera;

/**
 * What is known of an opened camera: its id, facing (Camera.CameraInfo.CAMERA_FACING_*),
 * orientation and preview size.
 */
public class CameraData {
    public int cameraID;
    public int facing;
    public int orientation;
    public int previewWidth;
    public int previewHeight;
}
