package com.garbeto.media.camera.exception;

/**
 * Thrown by the camera layer; the recorder maps it to an open-failure code.
 */
public class CameraReleaseException extends Exception {
    public CameraReleaseException(String message) {
        super(message);
    }

    public CameraReleaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
