/*
 * Renders a source texture through a TextureRenderer into an offscreen frame buffer, with an
 * optional color lookup table. It then either hands that frame to a GlFilter for display or, for
 * one call after setOutput, scales it into an output-sized buffer that goes to a FrameListener.
 * The constructor builds the shader program and filter, so it and every other method must run on a
 * thread with a current GL context. Callers must set the size and source texture before
 * renderFrame draws anything; renderFrame creates the renderer and frame buffers lazily and
 * rebuilds them when the size changes.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.GlUtil;
import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.gl.TextureRenderer;
import com.garbeto.media.beauty.GlFilter;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.nio.FloatBuffer;

public class RenderScreen {
    public interface FrameListener {
        /**
         * Receives resultFrame, which RenderScreen keeps and redraws on later output renders of
         * the same size, so its contents hold only until the next capture.
         */
        public void onFrame(PingPongFrameBuffer frame);
    }

    public final FloatBuffer vertexBuffer = GlBuffers.createVertexBuffer();
    public final FloatBuffer texCoordBuffer = GlBuffers.createTexCoordBuffer();
    /**
     * Position matrix whose Y axis initGl negates; drawFrame applies it to the quad, so the image
     * lands vertically flipped in the target buffer.
     */
    public final float[] flipMatrix = GlBuffers.createIdentityMatrix();

    /**
     * Stays -1 until initGl links the program; the locations below come from it, and a negative
     * location means the shader has no such input, which drawFrame checks before setting matrices
     * and the lookup texture.
     */
    public int program = -1;

    public int positionLocation = -1;
    public int texCoordLocation = -1;
    public int textureLocation = -1;
    public int lookupTextureLocation = -1;
    public int posMatrixLocation = -1;
    public int texMatrixLocation = -1;
    public int lookupFlagLocation = -1;

    public TextureRenderer renderer;

    /**
     * -1 means unset; renderFrame draws nothing until setSize and setSourceTexture have supplied
     * real values.
     */
    public int width = -1;
    public int height = -1;
    public int outWidth = -1;
    public int outHeight = -1;

    public int sourceTexture = -1;
    /**
     * -1 means no lookup table, and drawFrame then sets lookupFlag to 0 so the shader passes
     * colors through unchanged.
     */
    public int lookupTexture = -1;

    /**
     * frame receives every render, auxFrame holds a filtered copy of an earlier frame for output
     * calls, and resultFrame is the output-sized buffer handed to the listener.
     */
    public PingPongFrameBuffer frame;
    public PingPongFrameBuffer auxFrame;
    public PingPongFrameBuffer resultFrame;

    /**
     * True for normal display; setOutput clears it for exactly one renderFrame call, which sets it
     * back at the end.
     */
    public boolean directOutput = true;
    public GlFilter filter;
    public float[] resultMatrix = GlBuffers.createIdentityMatrix();
    public FrameListener listener;

    /**
     * Set by each direct render so that the next output render first copies the frame then on
     * screen into auxFrame; cleared once that copy is made.
     */
    public boolean pendingRefresh;

    public RenderScreen() {
        initGl();
    }

    private void initGl() {
        GlUtil.checkGlError("initGL_S");
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        lookupTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        posMatrixLocation = GLES20.glGetUniformLocation(program, "uPosMtx");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMtx");
        lookupFlagLocation = GLES20.glGetUniformLocation(program, "lookupFlag");

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Negating Y once here makes flipMatrix a vertical flip for every later draw.
        Matrix.scaleM(flipMatrix, 0, 1, -1, 1);
        GlUtil.checkGlError("initGL_E");

        filter = GlFilter.createDefault();
        filter.init();
    }

    private void clearFrame() {
        // The viewport uses width and height, so the bound frame buffer has to be that size, which
        // renderFrame ensures by rebuilding frame on size changes.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
    }

    /**
     * Draws the renderer's output texture as a four-vertex triangle strip with the program that
     * clearFrame has already bound; matrix transforms texture coordinates and flipMatrix
     * transforms positions.
     */
    private void drawFrame(float[] matrix) {
        GlUtil.checkGlError("onDrawFrame start");
        vertexBuffer.position(0);
        // Stride 12 is three floats per position; the 8 below is two floats per texture
        // coordinate.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8,
                texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        if (posMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(posMatrixLocation, 1, false, flipMatrix, 0);
        }
        if (texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Samples the TextureRenderer's texture rather than sourceTexture directly, so
        // renderer.draw must run before this.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.getTexture());
        GLES20.glUniform1i(textureLocation, 0);

        if (lookupTextureLocation >= 0) {
            if(lookupTexture != -1){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
                GLES20.glUniform1i(lookupTextureLocation, 1);
                GLES20.glUniform1i(lookupFlagLocation, 1);
            } else {
                GLES20.glUniform1i(lookupFlagLocation, 0);
            }
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Because the program is unbound here, every draw has to go through clearFrame again
        // first.
        GLES20.glUseProgram(0);
        GlUtil.checkGlError("onDrawFrame end");
    }

    public void setSourceTexture(int sourceTexture){
        this.sourceTexture = sourceTexture;
    }

    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * Arms a one-shot capture: the next renderFrame draws into an outWidth by outHeight buffer,
     * passes it to listener, then drops listener and returns to direct display.
     */
    public void setOutput(int width, int height, FrameListener listener){
        outHeight = height;
        outWidth = width;
        directOutput = false;
        this.listener = listener;
    }

    /**
     * Deletes any previous lookup texture first; a null bitmap only removes it. The bitmap is
     * recycled after upload, so the caller can't use it afterwards.
     */
    public void setLookupBitmap(Bitmap bitmap) {
        if(lookupTexture != -1){
            GlUtil.deleteTexture(lookupTexture);
        }
        if(bitmap != null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            lookupTexture = textures[0];
            bitmap.recycle();
        } else {
            lookupTexture = -1;
        }
    }

    /**
     * mtx drives renderer.draw and is also the texture matrix when the renderer's output is copied
     * into frame.
     */
    public void renderFrame(float[] mtx) {
        if(width == -1 || height == -1 || sourceTexture == -1){
            Log.e("RenderScreen", "Not draw");
            return;
        }
        // The renderer and both frame buffers are rebuilt only when the width or height differs
        // from the one they were made with.
        if(renderer != null && (renderer.getWidth() != width || frame.getHeight() != height)){
            renderer.release();
            renderer = null;
            frame.release();
            frame = null;
            auxFrame.release();
            auxFrame = null;
        }
        // The renderer is bound to sourceTexture only here, so a later setSourceTexture takes
        // effect only after a size change forces a rebuild.
        if(renderer == null){
            renderer = new TextureRenderer();
            renderer.setInputTexture(sourceTexture);
            renderer.setSize(width, height);
            renderer.init();
            frame = new PingPongFrameBuffer(width, height, false);
            auxFrame = new PingPongFrameBuffer(width, height, false);
        }

        renderer.draw(mtx);

        if(directOutput){
            pendingRefresh = true;
        } else {
            // frame still holds the previous call's image at this point, because it is redrawn
            // below, so auxFrame captures the last frame shown before the capture; with two output
            // calls in a row, auxFrame keeps its older content.
            if(pendingRefresh) {
                pendingRefresh = false;
                filter.process(false, auxFrame, frame.getTexture());
            }
        }

        frame.bindFramebuffer();
        clearFrame();
        drawFrame(mtx);
        GlUtil.checkGlError("draw");
        frame.unbindFramebuffer();

        // In direct mode the filter draws this call's frame at width by height.
        if(directOutput){
            filter.draw(width, height, frame.getTexture());
            GlUtil.checkGlError("matrixFilter.glProcess");
        } else {
            if (listener != null) {
                // resultFrame is rebuilt when the requested output size changes, and resultMatrix
                // is recomputed from the current width and height only at that point.
                if(resultFrame != null &&
                        (resultFrame.getWidth() != outWidth ||
                        resultFrame.getHeight() != outHeight)) {
                    resultFrame.release();
                    resultFrame = null;
                }
                if(resultFrame == null) {
                    resultFrame = new PingPongFrameBuffer(outWidth, outHeight, false);
                    MatrixUtils.fitToSize(resultMatrix, 1, width, height, outWidth, outHeight);
                    // The fitted matrix is flipped vertically before use, after fitToSize has set
                    // it from the source and output sizes.
                    Matrix.scaleM(resultMatrix, 0, 1, -1, 1);
                }
                filter.process(false, resultFrame, frame.getTexture(), resultMatrix);
                listener.onFrame(resultFrame);
                // Clearing listener makes the capture one-shot; another setOutput is needed for
                // the next one.
                listener = null;
            }
            // After a capture, the filter draws auxFrame (the earlier frame copied by the
            // pendingRefresh step) rather than this call's frame.
            filter.draw(width, height, auxFrame.getTexture());
            directOutput = true;
        }
    }

    /**
     * Positions go through uPosMtx, which holds flipMatrix, and texture coordinates through
     * uTexMtx, which holds the matrix given to drawFrame.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying   vec2 textureCoordinate;\n" +
            "uniform   mat4 uPosMtx;\n" +
            "uniform   mat4 uTexMtx;\n" +
            "void main() {\n" +
            "  gl_Position = uPosMtx * position;\n" +
            "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n" +
            "}\n";

    // Optionally maps colors through a 64x64x64 lookup table texture
    private static final String FRAGMENT_SHADER =
            " precision mediump float;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2; // lookup texture\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform int lookupFlag;\n" +
            " void main() {\n" +
            "     if(lookupFlag == 1) {\n" +
            "          lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "          mediump float blueColor = textureColor.b * 15.0;\n" +
            "          mediump vec2 quad1;\n" +
            "          quad1.y = floor(floor(blueColor) / 4.0);\n" +
            "          quad1.x = floor(blueColor) - (quad1.y * 4.0);\n" +
            "          mediump vec2 quad2;\n" +
            "          quad2.y = floor(ceil(blueColor) / 4.0);\n" +
            "          quad2.x = ceil(blueColor) - (quad2.y * 4.0);\n" +
            "          highp vec2 texPos1;\n" +
            "          texPos1.x = (quad1.x * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.r);\n" +
            "          texPos1.y = (quad1.y * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.g);\n" +
            "          highp vec2 texPos2;\n" +
            "          texPos2.x = (quad2.x * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.r);\n" +
            "          texPos2.y = (quad2.y * 0.25) + 0.5/64.0 + ((0.25 - 1.0/64.0) * textureColor.g);\n" +
            "          lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "          lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "          lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "          gl_FragColor = vec4(newColor.rgb, textureColor.w);\n" +
            "      } else {\n" +
            "          gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "      }\n" +
            " }\n";
}
