package com.garbeto.media.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.video.PingPongFrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A FilterRenderer for the output of a transcode or a recording: the frame may be flipped
 * vertically (flip 1) or cropped to fill the output, then overlay and paster bitmaps are drawn
 * over it. For a buffer encoder it draws into its own framebuffer and reads the RGBA pixels back
 * (beginRead, endRead, getBuffer).
 */
public class GlRenderer extends FilterRenderer {
    private boolean flip;
    private boolean cropEnabled;
    private boolean enabled = true;
    private FrameProcessor overlay;
    private FrameProcessor paster;
    private PingPongFrameBuffer readTarget;
    private ByteBuffer buffer;
    private boolean reading;
    private boolean hasFrame;

    public GlRenderer(int flip) {
        this.flip = flip == 1;
    }

    public GlRenderer(Bitmap filter) {
        setFilterBitmap(filter);
    }

    public GlRenderer(int textureId, Bitmap filter) {
        setTextureId(textureId);
        setFilterBitmap(filter);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setFlipped(boolean flipped) {
        setFlip(flipped);
    }

    public void setFlipEnabled(boolean enabled) {
        setFlip(enabled);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOverlayRenderer(FrameProcessor overlay) {
        this.overlay = overlay;
    }

    public void setPasterDrawer(FrameProcessor paster) {
        this.paster = paster;
    }

    public void setFilter(FrameProcessor filter) {
        setOverlayRenderer(filter);
    }

    public void setViewport(int x, int y) {
        setViewport(x, y, outputWidth, outputHeight);
        setViewportEnabled(true);
    }

    public void start() {
        init();
    }

    @Override
    public void init() {
        super.init();
        if (overlay != null) {
            overlay.init();
        }
        if (paster != null) {
            paster.init();
        }
    }

    @Override
    public void draw() {
        if (!enabled) {
            return;
        }
        MatrixUtils.setFit(posMatrix, cropEnabled ? 1 : 0, inputWidth, inputHeight, outputWidth, outputHeight);
        if (flip) {
            Matrix.scaleM(posMatrix, 0, 1f, -1f, 1f);
        }
        super.draw();
        if (overlay != null) {
            overlay.setSize(outputWidth, outputHeight);
            overlay.draw();
        }
        if (paster != null) {
            paster.setSize(outputWidth, outputHeight);
            paster.draw();
        }
    }

    /** The next endRead() keeps the drawn pixels. */
    public void beginRead() {
        reading = true;
    }

    /** Draws the frame into the read target and, after beginRead(), reads its pixels back. */
    public void endRead() {
        hasFrame = false;
        if (!reading || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        if (readTarget == null || readTarget.getWidth() != outputWidth || readTarget.getHeight() != outputHeight) {
            if (readTarget != null) {
                readTarget.release();
            }
            readTarget = new PingPongFrameBuffer(outputWidth, outputHeight, true);
            buffer = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4).order(ByteOrder.nativeOrder());
        }
        readTarget.bindFramebuffer();
        draw();
        buffer.clear();
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        readTarget.unbindFramebuffer();
        buffer.rewind();
        hasFrame = true;
    }

    public boolean hasFrame() {
        return hasFrame;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return outputWidth;
    }

    public int getHeight() {
        return outputHeight;
    }

    @Override
    public void release() {
        super.release();
        if (readTarget != null) {
            readTarget.release();
            readTarget = null;
        }
        if (overlay != null) {
            overlay.release();
        }
        if (paster != null) {
            paster.release();
        }
    }
}
