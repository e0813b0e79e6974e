/*
 * Renders each frame into the video encoder's EGL window surface and then gives the caller its EGL
 * state back. draw first records the current display, surfaces and context. It then lets the
 * encoder create itself on first use and draws with the inherited matrix and view size. Finally it
 * swaps the encoder surface and binds the recorded state again.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.beauty.GlFilter;

/**
 * Renderer that also draws each frame into the input surface of a {@link VideoEncoder2}
 * and restores the previous EGL state afterwards.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class EncoderRenderer extends GLRenderer {
    public VideoEncoder2 encoder;
    public FrameProcessor filter;

    public EGLDisplay display = null;
    public EGLSurface draw = null;
    public EGLSurface read = null;
    public EGLContext context = null;

    public void setFilter(FrameProcessor filter) {
        this.filter = filter;
    }

    public EncoderRenderer(GlFilter drawer, VideoEncoder2 encoder) {
        super(drawer);
        this.encoder = encoder;
    }

    private void saveCurrentContext() {
        display = EGL14.eglGetCurrentDisplay();
        draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        context = EGL14.eglGetCurrentContext();
    }

    private void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, draw, read, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void draw(int texId) {
        saveCurrentContext();
        // startEncoding returns true only on the call that creates the codec, so the drain thread
        // starts and the filter gets onEncodingStarted only on that call; presentFrame runs on
        // both branches.
        if (encoder.startEncoding()) {
            encoder.startDraining();
            encoder.presentFrame();
            if (filter != null) {
                filter.onEncodingStarted();
            }
        } else {
            encoder.presentFrame();
        }
        if (drawer != null) {
            drawer.draw(viewWidth, viewHeight, texId, matrix);
        }
        if (filter != null) {
            filter.onFrameDrawn();
        }
        encoder.drawFrame();
        // Without this the caller would keep rendering into the encoder surface that presentFrame
        // made current; if the saved state cannot be bound again, a RuntimeException is thrown.
        makeCurrent();
    }


}
