/*
 * Draws the camera picture together with frames from a decoded video in two layouts: side-by-side
 * halves in DUET mode, or a full frame with a small bordered inset window in the follow-shoot
 * modes. The current mode picks a RenderStrategy, and each renderToOutput call builds or swaps the
 * strategy before drawing. Each strategy runs the filter chain, draws the player texture through
 * the oes filter into the shared videoFrameBuffer, and gives sizes and rotation to the screen and
 * record GLRenderers. onDrawFrame fetches the player's texture id before the base draw. A surface
 * size change rebuilds the video configuration and drops the strategy, so the next frame rebuilds
 * it.
 */
package com.garbeto.media.video;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.facade.record.RecordMode;
import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.shortvideo.player.DecodeCallback;
import com.garbeto.media.ui.DimensionUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.VideoConfigFactory;

import push.protocol.config.MainHandler;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DuetRenderer extends BaseRenderer {
    /**
     * Copied from videoConfig in resetStrategy; these set the size of videoFrameBuffer, the whole
     * composed frame.
     */
    public int videoWidth, videoHeight;
    /**
     * Size of the opened video, taken in prepare; DuetStrategy fits the player picture into its
     * half with these.
     */
    public int previewWidth, previewHeight;

    /**
     * Read on every renderToOutput by refreshStrategy, so a setMode call takes effect on the next
     * drawn frame.
     */
    public RecordMode mode = RecordMode.DUET;
    public VideoConfiguration videoConfig;
    public RenderStrategy strategy;

    /**
     * Player texture, -1 until onDrawFrame first asks duetSource for it.
     */
    public int duetTextureId = -1;
    /**
     * Shared composition target for both strategies; resetStrategy releases and recreates it at
     * the config size.
     */
    public PingPongFrameBuffer videoFrameBuffer;

    public boolean prepared;
    /**
     * Records whether onDrawFrame has resumed the player, so resume and pause are each sent once
     * per change.
     */
    public boolean started;

    public VideoSource duetSource;
    public boolean paused;
    public float speed;

    @Override
    public void setIsTakeAdvancedBeauty(boolean isTakeAdvancedBeauty) {

    }

    /**
     * Per-layout behaviour; getLayoutMode is passed as the screen filter's rotation and
     * getScaleMode as the record filter's rotation.
     */
    abstract class RenderStrategy {
        public abstract int getLayoutMode();

        public abstract void updateLayout();

        public abstract int getScaleMode();

        public abstract void drawFrame(int textureId);

        public abstract void drawTarget(GLRenderer gRenderer);

        public void release() {
        }

        /**
         * Composes the given camera texture with the player texture into videoFrameBuffer and
         * returns the result texture.
         */
        public abstract int renderFrame(int textureId);

        public abstract int getOutputTexture();

        public int getTextureId() {
            return -1;
        }

        /**
         * Vertical shift for the screen filter; configureScreenFilter negates it.
         */
        public int getOffset() {
            return 0;
        }
    }


    /**
     * In FOLLOW_SHOOT_MAIN_RECORD the camera fills the frame and the player sits in the inset
     * window; in the other follow-shoot mode the roles swap.
     */
    class FollowShootStrategy extends RenderStrategy {
        public int padding = 8;
        public int topOffset = 60;
        public int windowSize = 99;
        public int borderSize = 1;

        public PingPongFrameBuffer frameBuffer;

        {
            // Turns the dp defaults into pixels; this reads glSurfaceView, so strategies can only
            // be built once the renderer exists.
            Context context = glSurfaceView.getContext();
            padding = (int) DimensionUtil.dpToPx(padding, context);
            topOffset = (int) DimensionUtil.dpToPx(topOffset, context);
            windowSize = (int) DimensionUtil.dpToPx(windowSize, context);
            borderSize = (int) DimensionUtil.dpToPx(borderSize, context);
        }

        @Override
        public int getLayoutMode() {
            return 1;
        }

        @Override
        public void updateLayout() {
            // The filtered camera frame is sized by the camera's long side by its short side.
            outputWidth = cameraLong;
            outputHeight = cameraShort;
        }

        /**
         * Source size used to key the cached viewport; a different size forces a recompute.
         */
        public int cachedWidth;
        public int cachedHeight;
        public Rect viewport;

        // Rectangle of the small window inside the output frame, cached per source size
        private Rect computeViewport() {
            // In FOLLOW_SHOOT_MAIN_PLAY the cache key is the output size rather than the player
            // size.
            int videoWidth = duetSource.getWidth();
            int videoHeight = duetSource.getHeight();
            if (mode == RecordMode.FOLLOW_SHOOT_MAIN_PLAY) {
                videoWidth = outputWidth;
                videoHeight = outputHeight;
            }
            if (viewport != null && cachedWidth == videoWidth && cachedHeight == videoHeight) {
                return viewport;
            }
            cachedWidth = videoWidth;
            cachedHeight = videoHeight;
            int fitWidth = DuetRenderer.this.videoWidth;
            int fitHeight = DuetRenderer.this.videoHeight;
            // Crops the video frame to the view's aspect ratio, so fitWidth x fitHeight is the
            // part of the video the screen shows; with any size zero the full video size is kept.
            if (viewWidth > 0 && viewHeight > 0 && DuetRenderer.this.videoWidth > 0 && DuetRenderer.this.videoHeight > 0) {
                float screenRatio = viewWidth / (float) viewHeight;
                float videoRatio = DuetRenderer.this.videoWidth / (float) DuetRenderer.this.videoHeight;
                if (Math.abs(screenRatio - videoRatio) > 0.001f) {
                    if (screenRatio < videoRatio) {
                        fitWidth = (int) (screenRatio * fitHeight);
                    } else {
                        fitHeight = (int) (fitWidth / screenRatio);
                    }
                }
            }
            // fitWidth must be nonzero, since the integer division here fails on zero. Example:
            // view 1080x2160 (ratio 0.5) and video 720x1280 (ratio 0.5625) give fitWidth 640 and
            // fitHeight 1280, so windowHeight is twice windowSize and scale is 640/1080.
            int windowHeight = windowSize * fitHeight / fitWidth;
            float scale = fitWidth / (float) DuetRenderer.this.viewWidth;
            // Puts the window at the right edge of the fitted area, then shifts it by half the
            // cropped margin. With padding 24 and windowSize 297 px in the example above, left is
            // 640-14-176+40 = 490.
            int left = fitWidth - (int) (padding * scale) - (int) (windowSize * scale);
            left += (DuetRenderer.this.videoWidth - fitWidth) / 2;
            int top = topOffset;
            // Compound assignment truncates back to int; 180 px becomes 106 at scale 0.5926.
            top *= scale;
            top += (DuetRenderer.this.videoHeight - fitHeight) / 2;

            // Continuing the example gives the rect 490,106 to 666,458, since 594*0.5926 truncates
            // to 352.
            viewport = new Rect(left, top,
                    left + (int) (windowSize * scale),
                    top + (int) (windowHeight * scale));
            return viewport;
        }

        @Override
        public int getOutputTexture() {
            // The filtered camera frame alone, copied into outputFrameBuffer by drawFrame, not the
            // composite.
            return outputFrameBuffer.getTexture();
        }

        @Override
        public int getTextureId() {
            if (frameBuffer != null) {
                return frameBuffer.getTexture();
            }
            return -1;
        }

        @Override
        public void drawFrame(int inputTexture) {
            // Created lazily once updateLayout has set a nonzero outputWidth, and sized to the
            // output.
            if (frameBuffer == null && outputWidth != 0) {
                frameBuffer = new PingPongFrameBuffer(outputWidth, outputHeight, false);
            }
            // The filtered frame is copied to outputFrameBuffer first, then composed, and the
            // composite is finally copied into frameBuffer.
            int texture = applyFilterChain(inputTexture);
            if (outputFrameBuffer != null) {
                outputFilter.process(true, outputFrameBuffer, texture);
            }
            int renderTexture = renderFrame(texture);
            outputFilter.process(true, frameBuffer, renderTexture);
        }

        @Override
        public int getScaleMode() {
            return 1;
        }

        @Override
        public void drawTarget(GLRenderer gRenderer) {
            // The record filter gets the output size as video size and the configured size as view
            // size.
            gRenderer.setVideoSize(outputWidth, outputHeight);
            gRenderer.setViewSize(videoConfig.width, videoConfig.height);
            gRenderer.setRotation(getScaleMode());
        }

        @Override
        public int renderFrame(int backgroundTexture) {
            // getTransformMatrix below is handed the oes filter's own texture matrix array. The
            // copy is written back after the player pass so the camera input keeps the matrix it
            // had before this call.
            float[] originMatrix = new float[16];
            System.arraycopy(oesFilter.getTexMatrix(), 0, originMatrix, 0, 16);
            duetSource.getTransformMatrix(oesFilter.getTexMatrix());
            // The player pass goes into frameBuffer, which holds only the player picture until
            // drawFrame overwrites it with the composite.
            int playerTexture = oesFilter.process(true, frameBuffer, duetTextureId);

            int imageTexture, imageWidth, imageHeight;
            int bodyTexture, bodyWidth, bodyHeight;
            // Image is the full-frame content and body the inset content; the mode decides which
            // texture plays which role.
            if (mode == RecordMode.FOLLOW_SHOOT_MAIN_RECORD) {
                imageWidth = outputWidth;
                imageHeight = outputHeight;
                imageTexture = backgroundTexture;
                bodyWidth = duetSource.getWidth();
                bodyHeight = duetSource.getHeight();
                bodyTexture = playerTexture;
            } else {
                imageWidth = duetSource.getWidth();
                imageHeight = duetSource.getHeight();
                bodyTexture = backgroundTexture;
                bodyWidth = outputWidth;
                bodyHeight = outputHeight;
                imageTexture = playerTexture;
            }

            // Restores the camera matrix before any camera texture is drawn again.
            System.arraycopy(originMatrix, 0, oesFilter.getTexMatrix(), 0, 16);
            float[] matrix = MatrixUtils.createIdentity();
            // The full-frame content is fitted over the whole of videoFrameBuffer.
            MatrixUtils.setFit(matrix, 1, imageWidth, imageHeight,
                    videoFrameBuffer.getWidth(), videoFrameBuffer.getHeight());
            outputFilter.process(false, videoFrameBuffer, imageTexture, matrix,
                    new int[]{0, 0, videoFrameBuffer.getWidth(), videoFrameBuffer.getHeight()});

            Rect computeSmaller = computeViewport();
            int left = computeSmaller.left;
            int top = computeSmaller.top;
            int width = computeSmaller.right - computeSmaller.left;
            int height = computeSmaller.bottom - computeSmaller.top;

            // Fill the small window area white so it shows as a border
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            videoFrameBuffer.bindFramebuffer();
            {
                GLES20.glScissor(left, top, width, height);
                GLES20.glClearColor(1f, 1f, 1f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                // Puts the clear color back to black so later clears, such as the one in
                // onDrawFrame, do not come out white.
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }
            videoFrameBuffer.unbindFramebuffer();
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

            // Shrinks the window by the border on every side; a 176 px window with a 3 px border
            // leaves 170 px of content.
            int inside = borderSize;
            width -= inside * 2;
            height -= inside * 2;
            // The inset content is fitted into the inner rectangle, offset by the border, so the
            // white fill shows only as a frame.
            MatrixUtils.setFit(matrix, 1, bodyWidth, bodyHeight,
                    width, height);
            outputFilter.process(false, videoFrameBuffer, bodyTexture, matrix,
                    new int[]{left + inside, top + inside, width, height});

            return videoFrameBuffer.getTexture();
        }

        @Override
        public void release() {
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }
        }

    }

    /**
     * Places camera and player side by side in videoFrameBuffer; gap becomes the screen filter's
     * offset.
     */
    class DuetStrategy extends RenderStrategy {
        public int gap = 60;

        {
            Context context = glSurfaceView.getContext();
            gap = (int) DimensionUtil.dpToPx(gap, context);
        }

        @Override
        public int getLayoutMode() {
            return 3;
        }

        @Override
        public int getScaleMode() {
            return 2;
        }

        @Override
        public int getOffset() {
            return gap;
        }

        @Override
        public void updateLayout() {
            // When the camera size is not yet known, a 600x600 output is used so the filter chain
            // still has a size.
            if (cameraLong == 0) {
                outputWidth = 600;
                outputHeight = 600;
            } else {
                // Each half is half the configured width and keeps the camera aspect; width 720
                // with a 1280x720 camera gives 360x202.
                outputWidth = videoConfig.width / 2;
                outputHeight = outputWidth * cameraShort / cameraLong;
            }
        }

        @Override
        public int getOutputTexture() {
            return videoFrameBuffer.getTexture();
        }

        @Override
        public int getTextureId() {
            if (videoFrameBuffer != null) {
                return videoFrameBuffer.getTexture();
            }
            return -1;
        }

        @Override
        public void drawFrame(int inputTexture) {
            // No outputFrameBuffer copy is made here; the composite is processed back into
            // videoFrameBuffer.
            int texture = applyFilterChain(inputTexture);
            int renderTexture = renderFrame(texture);
            outputFilter.process(true, videoFrameBuffer, renderTexture);
        }

        @Override
        public void drawTarget(GLRenderer gRenderer) {
            // Unlike the follow-shoot layout, the record filter gets the whole composed frame
            // size.
            gRenderer.setVideoSize(videoWidth, videoHeight);
            gRenderer.setViewSize(videoConfig.width, videoConfig.height);
            gRenderer.setRotation(getScaleMode());
        }

        // Player video on the right half, camera picture on the left half
        @Override
        public int renderFrame(int backgroundTexture) {
            float[] originMatrix = new float[16];
            System.arraycopy(oesFilter.getTexMatrix(), 0, originMatrix, 0, 16);

            duetSource.getTransformMatrix(oesFilter.getTexMatrix());

            float[] matrix = MatrixUtils.createIdentity();
            // The player size from prepare is fitted into a half-width area and combined with the
            // oes position matrix.
            MatrixUtils.setFit(matrix, 1,
                    previewWidth, previewHeight, videoFrameBuffer.getWidth() / 2, videoFrameBuffer.getHeight());
            float[] sv = MatrixUtils.createIdentity();
            Matrix.multiplyMM(sv, 0, matrix, 0, oesFilter.getPosMatrix(), 0);
            // The viewport starts at half the buffer width, so the player covers the right half.
            oesFilter.process(false, videoFrameBuffer, duetTextureId, sv,
                    new int[]{videoFrameBuffer.getWidth() / 2, 0, videoFrameBuffer.getWidth() / 2, videoFrameBuffer.getHeight()});

            System.arraycopy(originMatrix, 0, oesFilter.getTexMatrix(), 0, 16);
            matrix = MatrixUtils.createIdentity();
            // Camera output size is fitted into the left half, whose viewport starts at x 0.
            MatrixUtils.setFit(matrix, 1,
                    outputWidth, outputHeight, videoFrameBuffer.getWidth() / 2, videoFrameBuffer.getHeight());
            outputFilter.process(false, videoFrameBuffer, backgroundTexture, matrix,
                    new int[]{0, 0, videoFrameBuffer.getWidth() / 2, videoFrameBuffer.getHeight()});
            return videoFrameBuffer.getTexture();
        }

    }

    /**
     * The strategy stays null here; it is built on the GL thread at the first renderToOutput.
     */
    public DuetRenderer(GLSurfaceView glSurfaceView) {
        super(glSurfaceView);
        duetSource = new VideoSource();
        mode = RecordMode.DUET;
        videoConfig = VideoConfiguration.createDefault();
        paused = false;
        prepared = false;
        started = false;
        speed = 1f;
    }

    /**
     * The recorder receives the videoConfig current at the time of this call.
     */
    @Override
    public void setRecorder(VideoEncoder2 recorder) {
        if (recorder != null) {
            recorder.setConfiguration(videoConfig);
        }
        super.setRecorder(recorder);
    }

    private void resetStrategy() {
        // updateVideoConfig must run before updateLayout, because DuetStrategy's layout reads
        // videoConfig.width; videoFrameBuffer is then sized from that config.
        strategy = mode == RecordMode.DUET ? new DuetStrategy() : new FollowShootStrategy();
        // The old buffer is released before a new one is made at the new configured size.
        if (videoFrameBuffer != null) {
            videoFrameBuffer.release();
            videoFrameBuffer = null;
        }
        updateVideoConfig();
        strategy.updateLayout();
        videoWidth = videoConfig.width;
        videoHeight = videoConfig.height;
        videoFrameBuffer = new PingPongFrameBuffer(videoWidth, videoHeight, false);
        // Filters are set up after the sizes are known, since the buffers above depend on them.
        applyFilters();
    }

    /**
     * Rebuilds only when the strategy type does not match the mode; switching between the two
     * follow-shoot modes keeps the strategy, which reads mode each frame. A null strategy is
     * always built.
     */
    private void refreshStrategy() {
        if (strategy != null) {
            boolean needUpdate = false;
            if (mode == RecordMode.DUET && strategy instanceof FollowShootStrategy) {
                needUpdate = true;
            } else if ((mode == RecordMode.FOLLOW_SHOOT_MAIN_RECORD ||
                    mode == RecordMode.FOLLOW_SHOOT_MAIN_PLAY) && strategy instanceof DuetStrategy) {
                needUpdate = true;
            }
            if (!needUpdate) {
                return;
            }
            strategy.release();
        }
        resetStrategy();
    }

    private void updateVideoConfig() {
        // The configuration depends on both the view size and the mode.
        videoConfig = VideoConfigFactory.createConfig(viewWidth, viewHeight, mode);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        duetSource.setSpeed(this.speed);
    }

    @Override
    public void renderToOutput(int texId) {
        // Runs before drawing so a mode change or a dropped strategy is handled on the GL thread.
        refreshStrategy();
        if (strategy != null) {
            strategy.drawFrame(texId);
        }
    }

    @Override
    public int getFrameBufferTexture() {
        if (strategy != null) {
            return strategy.getOutputTexture();
        }
        return -1;
    }

    @Override
    public void configureRecordFilter(GLRenderer gRenderer) {
        if (strategy != null) {
            strategy.drawTarget(gRenderer);
        }
    }

    @Override
    public void configureScreenFilter(GLRenderer gRenderer) {
        // The screen shows the whole composed frame; in duet mode it is shifted up by the gap.
        gRenderer.setVideoSize(videoWidth, videoHeight);
        gRenderer.setViewSize(viewWidth, viewHeight);
        if (strategy != null) {
            gRenderer.setRotation(strategy.getLayoutMode());
            gRenderer.setOffset(0, -strategy.getOffset());
        }
    }

    @Override
    public int getOutputTexture() {
        // Needs a strategy, so it is only usable after the first renderToOutput.
        return strategy.getTextureId();
    }

    @Override
    public int identityTexture(int tex) {
        // Composes the given texture with the current player frame through the active strategy.
        return strategy.renderFrame(tex);
    }

    /**
     * Only stores the mode and reapplies the speed; the strategy swap happens at the next frame.
     */
    public synchronized void setMode(RecordMode mode) {
        this.mode = mode;
        duetSource.setSpeed(speed);
    }

    public void setPlayerCallback(DecodeCallback decodeCallback) {
        duetSource.setPlayerCallback(decodeCallback);
    }

    /**
     * Returns false when open throws or reports failure; the preview size is recorded after a
     * successful open.
     */
    public boolean prepare(String videoFilePath) {
        try {
            prepared = duetSource.open(videoFilePath);
            previewWidth = duetSource.getWidth();
            previewHeight = duetSource.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return prepared;
    }

    public PtsSource getFrameSource() {
        return duetSource.getFrameSource();
    }

    /**
     * Player failures on stop, pause and release are swallowed, so callers see no error.
     */
    public void stopDuet() {
        if (duetSource != null) {
            try {
                duetSource.stop();
            } catch (Exception ignored) {
            }
        }
    }

    public void pauseDuet() {
        if (duetSource != null) {
            try {
                duetSource.pause();
            } catch (Exception ignored) {
            }
        }
    }

    public void restartDuet() {
        duetSource.restart();
    }

    public void releaseDuet() {
        if (duetSource != null) {
            try {
                duetSource.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Refreshes the player texture every frame before any strategy reads duetTextureId.
        duetTextureId = duetSource.updateTextureId();
        // While a recorder is attached the player is resumed once; when both are gone it is paused
        // once. started only keeps this from repeating every frame.
        if (videoRecorder != null || recorder != null) {
            if (!started) {
                duetSource.resume();
                started = true;
            }
        } else {
            if (started) {
                started = false;
                duetSource.pause();
            }
        }
        // Clears with the current clear color, then sets black for the next clear.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        super.onDrawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);
        // The config is rebuilt for the new view size and the strategy dropped, so the next
        // renderToOutput rebuilds layout and buffers.
        updateVideoConfig();
        if (strategy != null) {
            strategy.release();
            strategy = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        LFLog.d("LfMedia", "Render surface created");
        super.onSurfaceCreated(gl10, eglConfig);
        LFLog.d("devtrace", "getTexture" + duetTextureId);
        // Starting the player is posted to the main thread rather than done on the GL thread.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    duetSource.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
