package com.garbeto.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a bitmap (a paster or a mask) over the current target, blended by its alpha, stretched
 * to setSize. It also hears when encoding starts and when each frame is drawn.
 */
public class FrameProcessor {
    private final GlProgram program = new GlProgram(false);
    private Bitmap bitmap;
    private int texture = -1;
    private boolean dirty;
    private int width, height;
    private final float[] posMatrix = GlBuffers.createIdentityMatrix();
    public int framesDrawn;
    public boolean encoding;

    public FrameProcessor() {
        // Bitmaps are stored top row first, textures bottom row first.
        Matrix.scaleM(posMatrix, 0, 1f, -1f, 1f);
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    /** replace uploads the bitmap again even when it is the one already set. */
    public void setBitmap(Bitmap bitmap, boolean replace) {
        if (bitmap != this.bitmap || replace) {
            this.bitmap = bitmap;
            dirty = true;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void init() {
        program.init();
    }

    public void initialize() {
        init();
    }

    public boolean isInitialized() {
        return program.isInitialized();
    }

    public void draw() {
        if (bitmap == null) {
            return;
        }
        if (dirty || texture <= 0) {
            GlUtil.deleteTexture(texture);
            texture = bitmap.isRecycled() ? -1 : GlUtil.loadTexture(bitmap, -1, false);
            dirty = false;
        }
        if (texture <= 0) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        program.draw(texture, posMatrix, null, -1);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void onEncodingStarted() {
        encoding = true;
        framesDrawn = 0;
    }

    public void onFrameDrawn() {
        framesDrawn++;
    }

    public void release() {
        program.release();
        GlUtil.deleteTexture(texture);
        texture = -1;
    }
}
