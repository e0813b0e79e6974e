/*
 * Renders lazily: the setters mark the output stale, and only a request for the output texture
 * redraws it, so several changes between frames cost one draw. init creates the program, and the
 * PingPongFrameBuffer output once both sides of the size are positive. setSize drops an output of
 * the old size so the next init rebuilds it. With no size set, no output exists and -1 is
 * returned.
 */
package com.garbeto.media.gl;

import com.garbeto.media.video.PingPongFrameBuffer;

/**
 * Draws an input texture (external OES by default, or 2D) with a texture matrix into its own
 * framebuffer of setSize, whose texture is the output. A changed input or matrix is drawn when the
 * output is next asked for, or by draw().
 */
public class TextureRenderer {
    private final GlProgram program;
    private PingPongFrameBuffer output;
    private int inputTexture = -1;
    private int width;
    private int height;
    private float[] texMatrix = GlBuffers.createIdentityMatrix();
    /**
     * Set when the input, the matrix or the size has changed since the last completed render.
     */
    private boolean dirty;

    public TextureRenderer() {
        this(true);
    }

    public TextureRenderer(boolean oes) {
        program = new GlProgram(oes);
    }

    public void setInputTexture(int textureId) {
        inputTexture = textureId;
        dirty = true;
    }

    public void setInputTextureId(int textureId) {
        setInputTexture(textureId);
    }

    /** Takes a new input frame of the given texture. */
    public void bindTexture(int textureId) {
        setInputTexture(textureId);
    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            // Releasing instead of resizing lets the init call inside render allocate a buffer of
            // the new size.
            if (output != null) {
                output.release();
                output = null;
            }
            dirty = true;
        }
    }

    public void init() {
        program.init();
        if (output == null && width > 0 && height > 0) {
            output = new PingPongFrameBuffer(width, height, true);
        }
    }

    public void setTexMatrix(float[] matrix) {
        // A null matrix keeps the current one; the caller's array itself is stored, not a copy.
        if (matrix != null) {
            texMatrix = matrix;
            dirty = true;
        }
    }

    public void setTransformMatrix(float[] matrix) {
        setTexMatrix(matrix);
    }

    public int draw(float[] matrix) {
        setTexMatrix(matrix);
        render();
        return getOutputTextureId();
    }

    private void render() {
        init();
        // With no output buffer or no input texture nothing is drawn and dirty stays true, so the
        // next request tries again.
        if (output == null || inputTexture < 0) {
            return;
        }
        output.bindFramebuffer();
        program.draw(inputTexture, null, texMatrix, -1);
        output.unbindFramebuffer();
        dirty = false;
    }

    public int getOutputTextureId() {
        if (dirty) {
            render();
        }
        return output != null ? output.getTexture() : -1;
    }

    public int getTexture() {
        return getOutputTextureId();
    }

    public int getTextureId() {
        return getOutputTextureId();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        program.release();
        if (output != null) {
            output.release();
            output = null;
        }
    }
}
