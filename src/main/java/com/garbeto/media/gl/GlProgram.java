package com.garbeto.media.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The quad program the gl drawers share: a 2D or external (OES) input texture, position and
 * texture matrices, and an optional 64x64 colour lookup texture (a 16^3 table in 4x4 tiles).
 */
public class GlProgram {
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 uPosMtx;\n" +
            "uniform mat4 uTexMtx;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = uPosMtx * position;\n" +
            "  textureCoordinate = (uTexMtx * inputTextureCoordinate).xy;\n" +
            "}";
    private static final String FRAGMENT_BODY =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D sTexture2;\n" +
            "uniform int lookupFlag;\n" +
            "void main() {\n" +
            "  lowp vec4 color = texture2D(sTexture, textureCoordinate);\n" +
            "  if (lookupFlag == 1) {\n" +
            "    mediump float blue = color.b * 15.0;\n" +
            "    mediump vec2 q1 = vec2(floor(blue) - floor(floor(blue) / 4.0) * 4.0, floor(floor(blue) / 4.0));\n" +
            "    mediump vec2 q2 = vec2(ceil(blue) - floor(ceil(blue) / 4.0) * 4.0, floor(ceil(blue) / 4.0));\n" +
            "    highp vec2 rg = 0.5 / 64.0 + (0.25 - 1.0 / 64.0) * color.rg;\n" +
            "    lowp vec4 c1 = texture2D(sTexture2, q1 * 0.25 + rg);\n" +
            "    lowp vec4 c2 = texture2D(sTexture2, q2 * 0.25 + rg);\n" +
            "    color = vec4(mix(c1, c2, fract(blue)).rgb, color.a);\n" +
            "  }\n" +
            "  gl_FragColor = color;\n" +
            "}";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "uniform sampler2D sTexture;\n" + FRAGMENT_BODY;
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n" + "uniform samplerExternalOES sTexture;\n" + FRAGMENT_BODY;

    public final boolean oes;
    private int program = -1;
    private int positionHandle = -1;
    private int texCoordHandle = -1;
    private int posMatrixHandle = -1;
    private int texMatrixHandle = -1;
    private int textureHandle = -1;
    private int lookupHandle = -1;
    private int lookupFlagHandle = -1;
    private final FloatBuffer vertices = GlBuffers.createVertexBuffer();
    private FloatBuffer texCoords = GlBuffers.createTexCoordBuffer();
    private final float[] identity = GlBuffers.createIdentityMatrix();

    public GlProgram(boolean oes) {
        this.oes = oes;
    }

    public boolean isInitialized() {
        return program > 0;
    }

    public void init() {
        if (program > 0) {
            return;
        }
        program = GlUtil.createProgram(VERTEX_SHADER, oes ? FRAGMENT_OES : FRAGMENT_2D);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        posMatrixHandle = GLES20.glGetUniformLocation(program, "uPosMtx");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMtx");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        lookupHandle = GLES20.glGetUniformLocation(program, "sTexture2");
        lookupFlagHandle = GLES20.glGetUniformLocation(program, "lookupFlag");
    }

    public void setTextureCoordinates(FloatBuffer coordinates) {
        texCoords = coordinates != null ? coordinates : GlBuffers.createTexCoordBuffer();
    }

    /** Draws texture into the bound target and viewport; a lookup texture of -1 draws it as it is. */
    public void draw(int texture, float[] posMatrix, float[] texMatrix, int lookupTexture) {
        init();
        GLES20.glUseProgram(program);
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glUniformMatrix4fv(posMatrixHandle, 1, false, posMatrix != null ? posMatrix : identity, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix != null ? texMatrix : identity, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureHandle, 0);
        if (lookupTexture > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupHandle, 1);
        }
        GLES20.glUniform1i(lookupFlagHandle, lookupTexture > 0 ? 1 : 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void release() {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;
    }
}
