package com.garbeto.media.gl.renderer;

import com.garbeto.media.video.PingPongFrameBuffer;

/**
 * A drawing stage of the players: draws a texture into a framebuffer (returning the drawn
 * texture) or into the current surface.
 */
public interface RendererInterface {
    void init();

    int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int textureId, float[] posMatrix);

    void draw(int width, int height, int textureId, float[] posMatrix);

    void release();
}
