/*
 * Wraps the base class's GL view with one renderer chosen at construction. MAIN gets a plain
 * BaseRenderer; any other RecordMode gets a DuetRenderer set to that mode. The duet methods reach
 * the renderer only when it is a DuetRenderer and otherwise do nothing. The filter and beauty
 * setters pass straight to the renderer or its beautyFilter.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.garbeto.media.shortvideo.player.DecodeCallback;
import com.garbeto.media.ui.RenderSurfaceView;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.DuetRenderer;

/**
 * The record view: a GL surface that shows the camera through its renderer. Made in a duet or
 * follow-shoot mode it draws through a DuetRenderer, which also plays the other video.
 */
public class RenderCameraView extends RenderSurfaceView {
    private final RecordMode renderMode;
    /**
     * Final, so a view's mode and renderer type cannot change; switching modes means a new view.
     */
    private final BaseRenderer renderer;

    public RenderCameraView(Context context) {
        this(context, RecordMode.MAIN);
    }

    /**
     * The layout-inflation path is always MAIN, so its duet calls are no-ops.
     */
    public RenderCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderMode = RecordMode.MAIN;
        renderer = new BaseRenderer(glView);
        setUp();
    }

    public RenderCameraView(Context context, RecordMode mode) {
        super(context);
        renderMode = mode;
        if (mode == RecordMode.MAIN) {
            renderer = new BaseRenderer(glView);
        } else {
            DuetRenderer duetRenderer = new DuetRenderer(glView);
            duetRenderer.setMode(mode);
            renderer = duetRenderer;
        }
        setUp();
    }

    private void setUp() {
        // GLSurfaceView needs the client version set before setRenderer, and setRenderMode only
        // after it, so this order must hold.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public BaseRenderer getRenderer() {
        return renderer;
    }

    public RecordMode getRenderMode() {
        return renderMode;
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }

    /** Opens the other video of a duet or follow-shoot. */
    public boolean setDuetSource(String path) {
        // A MAIN view returns false without opening anything.
        return renderer instanceof DuetRenderer && ((DuetRenderer) renderer).prepare(path);
    }

    /** Back to the start of the other video, ready to record again. */
    public void setPKReplay() {
        if (renderer instanceof DuetRenderer) {
            ((DuetRenderer) renderer).stopDuet();
        }
    }

    public void setDuetFinishLister(DecodeCallback callback) {
        if (renderer instanceof DuetRenderer) {
            ((DuetRenderer) renderer).setPlayerCallback(callback);
        }
    }

    public void setDuetSpeed(float speed) {
        if (renderer instanceof DuetRenderer) {
            ((DuetRenderer) renderer).setSpeed(speed);
        }
    }

    public void setLookup(Bitmap lookup) {
        renderer.setLookup(lookup);
    }

    public void setBeautyLookup(boolean enabled) {
        // beautyFilter can be null, in which case the setting is dropped.
        if (renderer.beautyFilter != null) {
            renderer.beautyFilter.setLookupEnabled(enabled);
        }
    }

    public void setBeauty(boolean on) {
        renderer.setBeauty(on);
    }

    /** A low beauty smooths at half the strength. */
    public void setLowBeauty(boolean low) {
        if (renderer.beautyFilter != null) {
            // 0.3 is half of the normal 0.6 opacity.
            renderer.beautyFilter.setOpacity(low ? 0.3f : 0.6f);
        }
    }

    public boolean isBeautyOn() {
        return renderer.beautyOn;
    }

    public void setIsTakeAdvancedBeauty(boolean enable) {
        renderer.setIsTakeAdvancedBeauty(enable);
    }

    public void mirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public void release() {
        // Queued so the renderer is released on the GL thread, where its context is current; the
        // call returns before that runs.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.release();
            }
        });
    }
}
