/*
 * Holds one or two same-sized framebuffers, each with its own RGBA texture, and tracks which one
 * is current. A pass binds the current one, draws, and reads getTexture(); calling swap() between
 * passes lets the next pass read that texture while drawing into the other. All calls need the GL
 * context that created the buffers.
 */
package com.garbeto.media.video;

import android.opengl.GLES20;

import com.garbeto.media.gl.GlUtil;

/**
 * Two framebuffers with RGBA textures of one size. Drawing goes into the current one, whose
 * texture getTexture() returns; swap() makes the other current, so the last result can be read
 * while the next pass draws. With single set, one framebuffer serves both.
 */
public class PingPongFrameBuffer {
    private final int width;
    private final int height;
    private final int[] frameBuffers;
    private final int[] textures;
    private int current;

    public PingPongFrameBuffer(int width, int height, boolean single) {
        this.width = width;
        this.height = height;
        // With single set, count is 1 and swap() never changes current, so reading and drawing use
        // the same texture.
        int count = single ? 1 : 2;
        frameBuffers = new int[count];
        textures = new int[count];
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, textures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // The textures get storage but no pixels (null data), so their contents are undefined
            // until drawn into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GlUtil.setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        // Unbinds both so the constructor leaves the default texture and window framebuffer bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexture() {
        return textures[current];
    }

    public void bindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[current]);
        // The viewport is set to the buffer's own size, so draws fill it whatever the previous
        // viewport was.
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void swap() {
        if (frameBuffers.length == 2) {
            // current goes 0, 1, 0, 1 over successive calls.
            current = (current + 1) % 2;
        }
    }

    /**
     * Deletes both framebuffers and textures; the object must not be bound or read afterwards.
     */
    public void release() {
        GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }
}
