/*
 * Starts camera autofocus through the shared CameraManager, with itself as the callback, and
 * passes the start and the camera's success flag to an optional FocusListener.
 */
package com.garbeto.media.camera.focus;

import android.hardware.Camera;

import com.garbeto.media.camera.CameraManager;

public class AutoFocusHelper implements Camera.AutoFocusCallback {
    public FocusListener focusListener;

    public void startFocus() {
        CameraManager.getInstance().autoFocus(this);
        // onFocusStart fires once the request has been handed to CameraManager, not on a camera
        // event.
        if (focusListener != null)
            focusListener.onFocusStart();
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (focusListener != null)
            focusListener.onFocusComplete(success);
    }

    public interface FocusListener {
        void onFocusStart();

        void onFocusComplete(boolean success);
    }

}
