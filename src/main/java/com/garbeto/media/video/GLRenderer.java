/*
 * Keeps one transform matrix in step with rotation, mirroring, video size, view size and pixel
 * offset, and draws a texture through the GlFilter with it. Each setter recomputes the matrix in
 * place. The size and rotation setters skip the work when nothing changed, while setMirrored and
 * setOffset always recompute.
 */
package com.garbeto.media.video;

import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.beauty.GlFilter;

/**
 * Draws a texture with a matrix computed from rotation, mirroring, video and view size and offset.
 */
public class GLRenderer {
    public GlFilter drawer;

    public int rotation;
    public boolean mirrored;
    public int videoWidth, videoHeight;
    public int viewWidth, viewHeight;

    public float[] matrix = MatrixUtils.createIdentity();

    public int offsetX = 0, offsetY = 0;

    public GLRenderer(GlFilter drawer) {
        this.drawer = drawer;
    }

    public void draw(int texId) {
        if (drawer != null) {
            drawer.draw(viewWidth, viewHeight, texId, matrix);
        }
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            this.videoHeight = height;
            this.videoWidth = width;
            updateMatrix();
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        updateMatrix();
    }

    public void setRotation(int rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            updateMatrix();
        }
    }

    public void setViewSize(int width, int height) {
        if (width != viewWidth || height != viewHeight) {
            this.viewHeight = height;
            this.viewWidth = width;
            updateMatrix();
        }
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updateMatrix();
    }

    private void updateMatrix() {
        MatrixUtils.computeLayout(matrix, rotation, videoWidth, videoHeight, viewWidth, viewHeight);
        // Mirroring flips only the horizontal axis.
        if (mirrored) {
            MatrixUtils.flip(matrix, true, false);
        }
        // Pixel offsets become normalized device units, in which the view spans 2 units: offsetX
        // 36 on a 720-wide view shifts by 0.1. The zero check stops the division from producing
        // infinite values before a view size is set.
        if (viewWidth != 0) {
            MatrixUtils.translate(matrix, offsetX * 2f / viewWidth, offsetY * 2f / viewWidth);
        }
    }
}
