/*
 * Keeps one process-wide camera behind synchronized methods. The expected order is open(),
 * setPreviewTexture(), startPreview() to pick parameters, then beginPreview(). The state moves
 * INIT → OPENED → PREVIEW and back through stopPreview() and releaseCamera(). The texture and
 * callbacks are stored apart from the camera, so reset() and switchFacing() can reapply them to a
 * newly opened camera. Only open() and beginPreview() throw. Other failures are logged and leave
 * the camera as it was.
 */
package com.garbeto.media.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.garbeto.media.camera.exception.CameraLockedException;
import com.garbeto.media.camera.exception.CameraPreviewException;
import com.garbeto.media.camera.exception.CameraReleaseException;
import com.garbeto.media.camera.exception.CameraStartException;
import com.garbeto.media.facade.record.CameraConfiguration;
import com.garbeto.media.utils.LFLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A thin wrapper over android.hardware.Camera: one camera open at a time, its preview texture,
 * callbacks, focus and metering areas.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final CameraManager INSTANCE = new CameraManager();

    public enum CameraState {
        INIT,
        OPENED,
        PREVIEW
    }

    /**
     * Never null, because setConfiguration ignores null.
     */
    private CameraConfiguration configuration = CameraConfiguration.createDefault();
    private CameraProxy camera;
    private CameraState state = CameraState.INIT;
    /**
     * These three survive releaseCamera so that reset can apply them again.
     */
    private SurfaceTexture previewTexture;
    private Camera.ErrorCallback errorCallback;
    private Camera.PreviewCallback previewCallback;

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public synchronized CameraState getState() {
        return state;
    }

    public synchronized void setConfiguration(CameraConfiguration configuration) {
        if (configuration != null) {
            this.configuration = configuration;
        }
    }

    public synchronized CameraConfiguration.Facing getFacing() {
        return configuration.facing;
    }

    /** Opens the camera of the configured facing (or the first one). */
    synchronized void open() throws CameraLockedException {
        // An open camera is kept even if the configured facing has changed; reset() reopens it.
        if (camera != null) {
            return;
        }
        int wanted = configuration.facing == CameraConfiguration.Facing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is the fallback when no camera has the wanted facing.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        // Re-read because, after a failed search, info holds the last camera's data, not camera
        // 0's.
        Camera.getCameraInfo(id, info);
        try {
            Camera opened = Camera.open(id);
            if (opened == null) {
                throw new CameraLockedException("Camera " + id + " can not be opened");
            }
            camera = new CameraProxy(opened, id, info);
        } catch (RuntimeException e) {
            throw new CameraLockedException("Camera " + id + " is in use", e);
        }
        state = CameraState.OPENED;
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
        if (camera != null) {
            try {
                // A failure is logged, but the texture stays stored for later attempts.
                camera.camera.setPreviewTexture(texture);
            } catch (IOException e) {
                LFLog.e(TAG, "setPreviewTexture failed: " + e);
            }
        }
    }

    public synchronized void setErrorCallback(Camera.ErrorCallback callback) {
        errorCallback = callback;
        if (camera != null) {
            camera.camera.setErrorCallback(callback);
        }
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.camera.setPreviewCallback(callback);
        }
    }

    /** Applies the preview size and rate that the configuration asks for, when the camera has them. */
    public synchronized void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Only the pixel area is compared, not the shape. For a 1280×720 request
                    // (921600), 1280×720 beats 1920×1080, and 960×960 would tie. A tie keeps the
                    // earlier size.
                    if (best == null || Math.abs(size.width * size.height - configuration.width * configuration.height)
                            < Math.abs(best.width * best.height - configuration.width * configuration.height)) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.previewWidth = best.width;
                camera.previewHeight = best.height;
            }
            // Applied even when no size was found.
            camera.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LFLog.e(TAG, "set preview parameters failed: " + e);
        }
    }

    /** Starts the frames flowing to the preview texture. */
    public synchronized void beginPreview() throws CameraPreviewException, CameraStartException, CameraReleaseException {
        if (camera == null) {
            throw new CameraStartException("Camera not opened");
        }
        if (previewTexture == null) {
            throw new CameraPreviewException("No preview texture");
        }
        try {
            // Reapplied because stopPreview clears the callback.
            camera.camera.setPreviewCallback(previewCallback);
            camera.camera.startPreview();
        } catch (RuntimeException e) {
            throw new CameraPreviewException("startPreview failed", e);
        }
        // PREVIEW is reached only when startPreview did not throw.
        state = CameraState.PREVIEW;
    }

    public synchronized void stopPreview() {
        if (camera != null && state == CameraState.PREVIEW) {
            camera.camera.setPreviewCallback(null);
            camera.camera.stopPreview();
            state = CameraState.OPENED;
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame arrives during release.
            camera.camera.setPreviewCallback(null);
            camera.camera.release();
            camera = null;
        }
        // INIT even when no camera was open.
        state = CameraState.INIT;
    }

    public synchronized boolean canSwitch() {
        // Counts cameras, not facings: two back cameras also pass.
        return Camera.getNumberOfCameras() > 1;
    }

    public synchronized CameraProxy getCamera() {
        return camera;
    }

    public synchronized boolean isOpened() {
        return camera != null;
    }

    /** Opens the camera on the other side. */
    public synchronized void switchFacing() {
        // Changes the facing in the stored configuration object itself.
        configuration.facing = configuration.facing == CameraConfiguration.Facing.FRONT
                ? CameraConfiguration.Facing.BACK : CameraConfiguration.Facing.FRONT;
        reset();
    }

    /** Reopens the camera of the configured facing, keeping texture and callbacks. */
    public synchronized void reset() {
        // Read before releaseCamera sets the state to INIT.
        boolean previewing = state == CameraState.PREVIEW;
        releaseCamera();
        try {
            open();
            setErrorCallback(errorCallback);
            setPreviewTexture(previewTexture);
            setPreviewCallback(previewCallback);
            if (previewing) {
                startPreview();
                beginPreview();
            }
        } catch (Exception e) {
            LFLog.e(TAG, "reset failed: " + e);
        }
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            try {
                // Camera.autoFocus throws when preview isn't running.
                camera.camera.autoFocus(callback);
            } catch (RuntimeException e) {
                LFLog.e(TAG, "autoFocus failed: " + e);
            }
        }
    }

    public synchronized void setFocusArea(int x, int y, int viewHeight, int viewWidth) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(toAreas(x, y, viewHeight, viewWidth));
                camera.camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            LFLog.e(TAG, "setFocusArea failed: " + e);
        }
    }

    public synchronized void setExposureArea(int x, int y, int viewHeight, int viewWidth) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.camera.getParameters();
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(toAreas(x, y, viewHeight, viewWidth));
                camera.camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            LFLog.e(TAG, "setExposureArea failed: " + e);
        }
    }

    /** A view point to a camera area (-1000..1000 on both axes), 100 units each way. */
    private static List<Camera.Area> toAreas(int x, int y, int viewHeight, int viewWidth) {
        // Maps a view point to the camera's -1000..1000 range, e.g. x=540 in width 1080 gives 0
        // and x=0 gives -1000. Note that the height argument comes before the width.
        int cx = viewWidth > 0 ? x * 2000 / viewWidth - 1000 : 0;
        int cy = viewHeight > 0 ? y * 2000 / viewHeight - 1000 : 0;
        // Near an edge the square is clamped, e.g. cx=-1000 gives left -1000 and right -900.
        Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
        List<Camera.Area> areas = new ArrayList<>();
        // 1000 is the largest area weight.
        areas.add(new Camera.Area(rect, 1000));
        return areas;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
