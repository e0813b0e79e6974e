package com.garbeto.media.camera.exception;

/**
 * Thrown by the camera layer; the recorder maps it to an open-failure code.
 */
public class CameraPreviewException extends Exception {
    public CameraPreviewException(String message) {
        super(message);
    }

    public CameraPreviewException(String message, Throwable cause) {
        super(message, cause);
    }
}
