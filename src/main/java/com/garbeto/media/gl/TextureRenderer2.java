package com.garbeto.media.gl;

/**
 * The frame copier of the backward decoders: each drawn frame is a texture of its own, returned
 * when it has been shown.
 */
public class TextureRenderer2 extends com.garbeto.media.opengl.TextureRenderer {
    public void setTextureId(int textureId) {
        setInputTexture(textureId);
    }

    public int drawFrame(float[] texMatrix) {
        return copyTexture(texMatrix);
    }

    public int drawToTexture(float[] texMatrix) {
        return copyTexture(texMatrix);
    }

    public void returnTexture(int textureId) {
        recycleTexture(textureId);
    }
}
