package com.garbeto.media.camera.exception;

/**
 * Thrown by the camera layer; the recorder maps it to an open-failure code.
 */
public class CameraInitException extends Exception {
    public CameraInitException(String message) {
        super(message);
    }

    public CameraInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
