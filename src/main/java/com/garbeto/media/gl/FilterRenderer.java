package com.garbeto.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a 2D texture into the current target (an encoder or window surface) through an optional
 * colour lookup bitmap, over the output size or a set viewport.
 */
public class FilterRenderer {
    protected final GlProgram program;
    protected int textureId = -1;
    protected int inputWidth, inputHeight;
    protected int outputWidth, outputHeight;
    protected final int[] viewport = new int[4];
    protected boolean viewportEnabled;
    protected float[] posMatrix = GlBuffers.createIdentityMatrix();
    private Bitmap lookupBitmap;
    private int lookupTexture = -1;

    public FilterRenderer() {
        program = new GlProgram(false);
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setSize(int width, int height) {
        setInputSize(width, height);
        setOutputSize(width, height);
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setInputTexture(int textureId) {
        setTextureId(textureId);
    }

    /** The colour lookup (64x64, 4x4 tiles of 16x16); null draws the colours as they are. */
    public void setFilterBitmap(Bitmap bitmap) {
        if (bitmap != lookupBitmap) {
            lookupBitmap = bitmap;
            if (lookupTexture > 0) {
                GlUtil.deleteTexture(lookupTexture);
            }
            lookupTexture = -1;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setFilterBitmap(bitmap);
    }

    public void setFilterImage(Bitmap bitmap) {
        setFilterBitmap(bitmap);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public void setViewportEnabled(boolean enabled) {
        viewportEnabled = enabled;
    }

    public void setTextureCoordinates(FloatBuffer coordinates) {
        program.setTextureCoordinates(coordinates);
    }

    public void init() {
        program.init();
    }

    public void draw() {
        if (textureId < 0) {
            return;
        }
        if (lookupBitmap != null && lookupTexture <= 0 && !lookupBitmap.isRecycled()) {
            lookupTexture = GlUtil.loadTexture(lookupBitmap, -1, false);
        }
        if (viewportEnabled) {
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        program.draw(textureId, posMatrix, null, lookupBitmap != null ? lookupTexture : -1);
    }

    public void release() {
        program.release();
        GlUtil.deleteTexture(lookupTexture);
        lookupTexture = -1;
    }
}
