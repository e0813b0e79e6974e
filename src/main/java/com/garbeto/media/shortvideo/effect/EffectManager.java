/*
 * Serves as a lazily created shared hub that forwards camera frames, time mapping and start, pause
 * and stop notices to callbacks set on its public fields. Each forwarding method does nothing, or
 * passes values through unchanged, when its callback is null.
 */
package com.garbeto.media.shortvideo.effect;

import com.garbeto.media.facade.record.CameraConfiguration;

public class EffectManager {

    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height, int orientation);
    }

    public interface TimeMapper {
        int mapTime(int originalTimeMs);
    }

    public interface EffectListener {
        void onStart();
        void onPause();
        void onStop();
    }

    public static volatile EffectManager instance;

    public TimeMapper timeMapper;

    public FrameCallback frameCallback;
    public EffectListener effectListener;

    public int width;
    public int height;

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Without a timeMapper the time comes back unchanged, so 1500 ms maps to 1500 ms.
     */
    public int mapTime(int originalTimeMs) {
        if (timeMapper != null) {
            return timeMapper.mapTime(originalTimeMs);
        }
        return originalTimeMs;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void dispatchFrame(byte[] data,
                               int width,
                               int height,
                               CameraConfiguration.Facing facing) {
        // Without a frame callback the frame is dropped and no orientation is chosen.
        if (frameCallback != null) {
            int rotate;
            // The back camera gets orientation value 5, and every other facing, null included,
            // gets 31; the value is passed to the callback as it is.
            if (facing == CameraConfiguration.Facing.BACK) {
                rotate = 5;
            } else {
                rotate = 31;
            }
            frameCallback.onFrame(data, width, height, rotate);
        }
    }

    public void notifyStart() {
        if (effectListener != null) {
            effectListener.onStart();
        }
    }

    public void notifyPause() {
        if (effectListener != null) {
            effectListener.onPause();
        }
    }

    public void notifyStop() {
        if (effectListener != null) {
            effectListener.onStop();
        }
    }
}
