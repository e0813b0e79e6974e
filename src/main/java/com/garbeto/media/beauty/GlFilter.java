/*
 * Wraps one shader program that draws a full-screen quad sampling a texture, either into the
 * current target or into a ping-pong framebuffer whose texture it returns. Construction only
 * stores the shader sources. Init compiles them and looks up attribute and uniform locations by
 * fixed names, so it must run with a GL context before any draw. Process optionally swaps the
 * framebuffer, binds it, calls draw and returns the framebuffer's texture, while subclasses extend
 * bindTexture to add samplers and uniforms. Every instance reads its vertices from one static
 * interleaved quad.
 */
package com.garbeto.media.beauty;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.GlUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlFilter {
    /**
     * Shared by all instances; draw repositions it on every call, so it is shared mutable state.
     */
    public static Buffer quadBuffer;
    public Buffer vertexBuffer;
    /**
     * These stay -1 until init succeeds; a failed compile leaves them at -1.
     */
    public int positionHandle = -1;
    public int texCoordHandle = -1;
    public int posMatrixHandle = -1;
    public int texMatrixHandle = -1;

    public int program = -1;
    public int textureHandle = -1;

    public float[] texMatrix;
    public float[] posMatrix;

    /**
     * Chooses the texture target bound on unit 0: the external OES target when true, plain 2D
     * otherwise.
     */
    public boolean externalTexture = false;
    public String vertexShader;
    public String fragmentShader;

    public GlFilter(boolean externalTexture, String vertexShader, String fragmentShader) {
        posMatrix = GlBuffers.createIdentityMatrix();
        texMatrix = GlBuffers.createIdentityMatrix();

        vertexBuffer = quadBuffer;

        this.externalTexture = externalTexture;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public static GlFilter createDefault() {
        String vertexShader =
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "\n" +
                        "uniform   mat4 uPosMtx;\n" +
                        "uniform   mat4 uTexMtx;\n" +
                        "varying   vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "  gl_Position = uPosMtx * position;\n" +
                        "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n" +
                        "}";

        String fragmentShader =
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "void main() {\n" +
                        "    vec4 tc = texture2D(sTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(tc.r, tc.g, tc.b, tc.a);\n" +
                        "}";

        return new GlFilter(false, vertexShader, fragmentShader);
    }

    public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid) {

        return process(isSwap, frameBuffer, texid, posMatrix, (int[])null);
    }

    public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid, float[] posMatrix) {

        return process(isSwap, frameBuffer, texid, posMatrix, (int[])null);
    }

    /**
     * Returns -1 without drawing when frameBuffer is null. With isSwap set, the buffer is swapped
     * before binding, so the draw lands on its other side.
     */
    public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid, float[] posMatrix, int[] vProcess) {
        if(frameBuffer == null){
            return -1;
        }
        if(isSwap) {
            frameBuffer.swap();
        }
        frameBuffer.bindFramebuffer();

        draw(frameBuffer.getWidth(), frameBuffer.getHeight(), texid, posMatrix, vProcess);

        frameBuffer.unbindFramebuffer();
        texid = frameBuffer.getTexture();

        return texid;
    }

    public void init() {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        if (program <= 0) return;

        positionHandle = GLES20.glGetAttribLocation(program, "position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        posMatrixHandle = GLES20.glGetUniformLocation(program, "uPosMtx");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMtx");
        textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
    }

    public void bindTexture(int texid) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int texTarget = GLES20.GL_TEXTURE_2D;
        if (externalTexture) {
            texTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        GLES20.glBindTexture(texTarget, texid);
        GLES20.glUniform1i(textureHandle, 0);
    }

    public void draw(int width, int height, int texid) {
        draw(width, height, texid, posMatrix, (int[])null);
    }

    public void draw(int width, int height, int texid, float[] posMatrix) {
        draw(width, height, texid, posMatrix, (int[])null);
    }

    public void draw(int width, int height, int texid, float[] posMatrix, int[] vProcess) {
        // vProcess is read as x, y, width, height, so {0, 0, 360, 640} draws into that rectangle.
        // A null or shorter array uses the whole width by height.
        if(vProcess != null && vProcess.length >= 4) {
            GLES20.glViewport(vProcess[0], vProcess[1], vProcess[2], vProcess[3]);
        }else {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(program);

        GLES20.glEnableVertexAttribArray(positionHandle);
        // The stride is 5 floats (20 bytes); position starts at float 0 and texture coordinates at
        // float 3.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);

        // Matrices are uploaded only when the shader declares them, so shaders without uPosMtx or
        // uTexMtx still draw.
        if (texMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        }
        if (posMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(posMatrixHandle, 1, false, posMatrix, 0);
        }

        bindTexture(texid);

        // Four vertices as a triangle strip form two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    // Interleaved quad: x, y, z, u, v per vertex
    static {
        // Vertices run top-left, bottom-left, top-right, bottom-right in clip space, each with the
        // matching 0 to 1 texture corner, the order a four-vertex triangle strip needs.
        float[] verData = {-1.0f, 1.0f, 0.0f, 0.0f, 1.0f, -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f};
        // Direct native-order storage is needed for glVertexAttribPointer; position(0) rewinds the
        // buffer after put.
        quadBuffer = ByteBuffer.allocateDirect(4 * verData.length).order(ByteOrder.nativeOrder()).asFloatBuffer().put(verData).position(0);
    }

    /**
     * Returns the live array, so changes to it affect later draws that use the default matrix.
     */
    public float[] getPosMatrix() {
        return posMatrix;
    }

    public float[] getTexMatrix() {
        return texMatrix;
    }

    /**
     * Deletes only the program; the program field keeps its old id afterwards.
     */
    public void release() {
        GLES20.glDeleteProgram(program);
        Log.d("traceGL", "LF DeleteProgram " + program);
    }
}
