package com.garbeto.media.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * An external (OES) texture with its SurfaceTexture and Surface: a decoder renders frames into
 * the Surface, and each update latches the newest one into the texture (on the GL thread) and
 * gives its transform matrix.
 */
public class EffectRenderer {
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;

    public EffectRenderer() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GlUtil.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public Surface getInputSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /** Latches the newest frame and writes its texture transform into matrix. */
    public void updateTexImage(float[] matrix) {
        surfaceTexture.updateTexImage();
        if (matrix != null) {
            surfaceTexture.getTransformMatrix(matrix);
        }
    }

    public void updateTexture(float[] matrix) {
        updateTexImage(matrix);
    }

    public void setTransformMatrix(float[] matrix) {
        updateTexImage(matrix);
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
