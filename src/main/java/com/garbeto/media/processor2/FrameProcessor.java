package com.garbeto.media.processor2;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.beauty.GlFilter;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.GlUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A moving sticker: a bitmap drawn over each video frame at a place that moves with the frame's
 * time, interpolated between the key points added (times in ms, places as fractions of the frame,
 * the sticker's centre). process() copies the frame into the buffer, draws the sticker and
 * returns the buffer's texture. One instance holds GL objects of one context, so each user takes
 * a copy().
 */
public class FrameProcessor implements MovingStick {
    private final Bitmap sticker;
    private final float size;
    private final List<float[]> keyPoints = new ArrayList<>();
    private GlFilter copyFilter;
    private GlFilter stickerFilter;
    private int stickerTexture = -1;

    /** size is the sticker's width as a fraction of the frame width. */
    public FrameProcessor(Bitmap sticker, float size) {
        this.sticker = sticker;
        this.size = size;
    }

    public FrameProcessor addKeyPoint(long timeMs, float x, float y) {
        int i = 0;
        while (i < keyPoints.size() && keyPoints.get(i)[0] <= timeMs) {
            i++;
        }
        keyPoints.add(i, new float[]{timeMs, x, y});
        return this;
    }

    /** The sticker centre at timeMs: {x, y}. */
    public float[] positionAt(long timeMs) {
        if (keyPoints.isEmpty()) {
            return new float[]{0.5f, 0.5f};
        }
        float[] previous = keyPoints.get(0);
        if (timeMs <= previous[0]) {
            return new float[]{previous[1], previous[2]};
        }
        for (float[] next : keyPoints) {
            if (timeMs <= next[0]) {
                float t = (timeMs - previous[0]) / Math.max(1f, next[0] - previous[0]);
                return new float[]{previous[1] + (next[1] - previous[1]) * t, previous[2] + (next[2] - previous[2]) * t};
            }
            previous = next;
        }
        return new float[]{previous[1], previous[2]};
    }

    public FrameProcessor copy() {
        FrameProcessor copy = create(sticker, size);
        copy.keyPoints.addAll(keyPoints);
        return copy;
    }

    protected FrameProcessor create(Bitmap sticker, float size) {
        return new FrameProcessor(sticker, size);
    }

    public int process(PingPongFrameBuffer frameBuffer, int textureId, long ptsUs) {
        if (copyFilter == null) {
            copyFilter = GlFilter.createDefault();
            copyFilter.init();
            stickerFilter = GlFilter.createDefault();
            stickerFilter.init();
        }
        int texture = copyFilter.process(true, frameBuffer, textureId);
        if (sticker == null || sticker.isRecycled()) {
            return texture;
        }
        if (stickerTexture <= 0) {
            stickerTexture = GlUtil.loadTexture(sticker, -1, false);
        }
        float[] position = positionAt(ptsUs / 1000);
        float width = size * 2f;
        float height = width * sticker.getHeight() / sticker.getWidth() * frameBuffer.getWidth() / frameBuffer.getHeight();
        float[] matrix = GlBuffers.createIdentityMatrix();
        Matrix.translateM(matrix, 0, position[0] * 2f - 1f, 1f - position[1] * 2f, 0f);
        Matrix.scaleM(matrix, 0, width / 2f, -height / 2f, 1f);
        frameBuffer.bindFramebuffer();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        stickerFilter.draw(frameBuffer.getWidth(), frameBuffer.getHeight(), stickerTexture, matrix);
        GLES20.glDisable(GLES20.GL_BLEND);
        frameBuffer.unbindFramebuffer();
        return frameBuffer.getTexture();
    }

    public void release() {
        if (copyFilter != null) {
            copyFilter.release();
            stickerFilter.release();
            copyFilter = null;
            stickerFilter = null;
        }
        GlUtil.deleteTexture(stickerTexture);
        stickerTexture = -1;
    }
}
