package com.garbeto.media.gl;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data of a full-view quad drawn as a triangle strip, and matrices.
 */
public class GlBuffers {
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public static float[] createIdentityMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    public static FloatBuffer createVertexBuffer() {
        return toFloatBuffer(VERTICES);
    }

    public static FloatBuffer createTexCoordBuffer() {
        return toFloatBuffer(TEX_COORDS);
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
