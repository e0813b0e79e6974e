package com.garbeto.media.opengl;

import com.garbeto.media.gl.GlProgram;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies frames of an external (OES) input texture into 2D textures of setSize, so decoded frames
 * can be kept and shown later (reverse play). Each copy holds a texture until it is recycled,
 * which returns it to a pool for the next copies.
 */
public class TextureRenderer {
    private final GlProgram program = new GlProgram(true);
    private final ArrayDeque<PingPongFrameBuffer> pool = new ArrayDeque<>();
    private final Map<Integer, PingPongFrameBuffer> inUse = new HashMap<>();
    private int inputTexture = -1;
    private int width;
    private int height;

    public void setInputTexture(int textureId) {
        inputTexture = textureId;
    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            for (PingPongFrameBuffer buffer : pool) {
                buffer.release();
            }
            pool.clear();
        }
    }

    /** Draws the current input frame into a texture of its own and returns its id. */
    public int copyTexture(float[] texMatrix) {
        PingPongFrameBuffer buffer = pool.poll();
        if (buffer == null) {
            buffer = new PingPongFrameBuffer(width, height, true);
        }
        buffer.bindFramebuffer();
        program.draw(inputTexture, null, texMatrix, -1);
        buffer.unbindFramebuffer();
        inUse.put(buffer.getTexture(), buffer);
        return buffer.getTexture();
    }

    public void recycleTexture(int textureId) {
        PingPongFrameBuffer buffer = inUse.remove(textureId);
        if (buffer != null) {
            if (buffer.getWidth() == width && buffer.getHeight() == height) {
                pool.add(buffer);
            } else {
                buffer.release();
            }
        }
    }

    public void release() {
        program.release();
        for (PingPongFrameBuffer buffer : pool) {
            buffer.release();
        }
        for (PingPongFrameBuffer buffer : inUse.values()) {
            buffer.release();
        }
        pool.clear();
        inUse.clear();
    }
}
