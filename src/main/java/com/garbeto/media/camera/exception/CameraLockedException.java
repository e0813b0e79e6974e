package com.garbeto.media.camera.exception;

/**
 * Thrown by the camera layer; the recorder maps it to an open-failure code.
 */
public class CameraLockedException extends Exception {
    public CameraLockedException(String message) {
        super(message);
    }

    public CameraLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
