/*
 * Shows frames written into a GL external texture on a GLSurfaceView through a filter, with an
 * optional frame processor pass after it. On the first size change, the GL thread creates the
 * texture and wraps it in a SurfaceTexture, then hands a Surface to the surface listener and
 * builds the filter from that texture and the cover bitmap. onFrameAvailable sets a one-way
 * signal, and syncFrame waits for it before marking a frame ready and requesting a render.
 */
package com.garbeto.media.shortvideo.cover.shower;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.gl.GlBuffers;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(18)
public class CoverRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    public GLSurfaceView glView;
    /**
     * -1 means no texture exists yet; onSurfaceChanged creates one only while this is -1.
     */
    public int textureId = -1;
    public SurfaceTexture surfaceTexture;
    public RenderScreen filter;
    public FrameProcessor processor;

    public final float[] transformMatrix = GlBuffers.createIdentityMatrix();

    /**
     * Guarded by frameLock; set by markFrameReady and cleared by onDrawFrame after one draw, so
     * each request latches at most one image.
     */
    public boolean frameAvailable;
    public Lock frameLock = new ReentrantLock();
    /**
     * Guarded by signalLock and never reset here, so after the first frame awaitFrame returns at
     * once.
     */
    public boolean frameSignaled;
    public Lock signalLock = new ReentrantLock();
    public Condition frameCondition = signalLock.newCondition();
    public int viewWidth;
    public int viewHeight;
    public Bitmap coverBitmap;
    public SurfaceCallback surfaceListener;

    public CoverRenderer(GLSurfaceView glSurfaceView) {
        glView = glSurfaceView;
    }

    private void markFrameReady() {
        frameLock.lock();
        frameAvailable = true;
        frameLock.unlock();
        glView.requestRender();
    }

    /**
     * On interrupt the flag is restored and the method returns with frameSignaled possibly still
     * false.
     */
    private void awaitFrame() {
        signalLock.lock();
        if (!frameSignaled) {
            try {
                frameCondition.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        signalLock.unlock();
    }

    private void signalFrame() {
        signalLock.lock();
        frameSignaled = true;
        frameCondition.signal();
        signalLock.unlock();
    }

    /**
     * Posts only when the filter already exists, so the first onSurfaceChanged marks nothing and
     * later size changes request a redraw.
     */
    private void scheduleFrameMark() {
        if (filter != null) {
            glView.post(new Runnable() {
                @Override
                public void run() {
                    markFrameReady();
                }
            });
        }
    }

    private void setupTexture() {
        final int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];

        // With depth, culling and blending off, the filter's output is written straight over the
        // target.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER ,  GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S ,  GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T ,  GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Whatever is drawn into this Surface reaches textureId; the listener is told only if it
        // was set before the first size change.
        Surface surface = new Surface(surfaceTexture);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady(surface);
        }
    }

    // Blocks until the first frame has arrived, then requests a redraw.
    public void syncFrame() {
        awaitFrame();
        // An interrupted wait leaves the flag false, and then no render is requested.
        if (!frameSignaled) {
            return;
        }
        markFrameReady();
    }

    /**
     * filter is created in onSurfaceChanged, so this must be called after the first size change.
     */
    public void applyFilter(int width, int height, RenderScreen.FrameListener frameListener) {
        filter.setOutput(width, height, frameListener);
    }

    /**
     * Read only when the filter is built, so it must be set before the first onSurfaceChanged.
     */
    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setProcessor(FrameProcessor frameProcessor) {
        processor = frameProcessor;
    }

    public void setSurfaceListener(SurfaceCallback callback) {
        surfaceListener = callback;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        frameLock.lock();
        if(frameAvailable && filter != null) {
            // The newest producer image is latched into textureId, and its transform is copied for
            // the filter.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            filter.renderFrame(transformMatrix);
            if (processor != null) {
                // The processor is set up lazily on the GL thread, sized from the last
                // onSurfaceChanged values.
                if (!processor.isInitialized()) {
                    processor.setSize(viewWidth, viewHeight);
                    processor.initialize();
                }
                processor.draw();
            }
            frameAvailable = false;
        }
        frameLock.unlock();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only wakes a waiting syncFrame; the render request comes from markFrameReady.
        signalFrame();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        scheduleFrameMark();

        if (textureId == -1) {
            setupTexture();
        }

        // Built once, so later size changes keep the same texture and bitmap and only resize.
        if (filter == null) {
            filter = new RenderScreen();
            filter.setSourceTexture(textureId);
            filter.setLookupBitmap(coverBitmap);
        }
        if(filter != null) {
            filter.setSize(width, height);
        }
    }
}
