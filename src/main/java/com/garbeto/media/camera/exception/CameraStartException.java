package com.garbeto.media.camera.exception;

/**
 * Thrown by the camera layer; the recorder maps it to an open-failure code.
 */
public class CameraStartException extends Exception {
    public CameraStartException(String message) {
        super(message);
    }

    public CameraStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
