/*
 * Takes each camera frame from an external texture, runs it through the filter passes into an
 * upright RGBA framebuffer, then draws the paster over it. The result goes to the screen and to
 * whichever recorders are set. GL objects are made in onSurfaceCreated; each onDrawFrame then
 * latches the frame, checks the preview size and renders. Setters such as setLookup, setRecorder
 * and setPaster only store values, which the next frame on the GL thread picks up.
 * filterFrameBuffer and outputFrameBuffer are remade together whenever the output size changes.
 */
package com.garbeto.media.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.garbeto.media.beauty.BeautyFilter;
import com.garbeto.media.beauty.GlFilter;
import com.garbeto.media.camera.CameraManager;
import com.garbeto.media.camera.CameraProxy;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.facade.record.CameraConfiguration;
import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.gl.GlProgram;
import com.garbeto.media.gl.GlUtil;
import com.garbeto.media.ui.RenderSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera renderer of the record view: camera frames arrive in an external texture, pass the
 * filter chain (beauty, colour lookup), get the paster drawn over them into the output
 * framebuffer, and from there go to the screen and to the recording encoder (surface input
 * through EncoderRenderer, or buffer input through FrameReader).
 */
public class BaseRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Samples the camera's external texture (samplerExternalOES) so oesFilter can copy it into an
     * ordinary 2D texture that the later passes can read.
     */
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, textureCoordinate);\n" +
            "}";

    public GLSurfaceView glSurfaceView;
    /** Size of the camera picture upright, as drawn into outputFrameBuffer. */
    public int outputWidth, outputHeight;
    /**
     * The last preview sides seen by updateCameraSize; a frame with other sides rebuilds the
     * framebuffers, and one with the same sides does not.
     */
    public int cameraLong, cameraShort;
    /**
     * Set in onSurfaceChanged and used only for the screen pass; recording uses the configured
     * video size instead.
     */
    public int viewWidth, viewHeight;
    public PingPongFrameBuffer outputFrameBuffer;
    public PingPongFrameBuffer filterFrameBuffer;
    public GlFilter outputFilter;
    public GlFilter oesFilter;
    public BeautyFilter beautyFilter;
    public GlProgram lookupProgram;
    public VideoEncoder videoRecorder;
    public VideoEncoder2 recorder;
    public VideoConfiguration videoConfiguration = VideoConfiguration.createDefault();

    /**
     * Stays -1 until onSurfaceCreated generates the texture that surfaceTexture writes camera
     * frames into.
     */
    public int cameraTexture = -1;
    public SurfaceTexture surfaceTexture;
    public GLRenderer screenRenderer;
    public EncoderRenderer encoderRenderer;
    public FrameReader frameReader;
    public final FrameProcessor pasterProcessor = new FrameProcessor();
    public Bitmap lookup;
    public int lookupTexture = -1;
    /**
     * The lookup texture can only be made on the GL thread, so setLookup just stores the bitmap
     * and raises this flag. The next applyFilterChain then replaces the texture once and clears
     * the flag.
     */
    public boolean lookupChanged;
    public boolean beautyOn;
    public boolean advancedBeauty;
    public boolean mirror;

    public BaseRenderer(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        if (configuration != null) {
            videoConfiguration = configuration;
        }
    }

    public void setRecorder(VideoEncoder2 recorder) {
        this.recorder = recorder;
    }

    public void setVideoRecorder(VideoEncoder videoRecorder) {
        this.videoRecorder = videoRecorder;
    }

    public void setPaster(Bitmap paster) {
        pasterProcessor.setBitmap(paster, true);
    }

    public void setLookup(Bitmap lookup) {
        this.lookup = lookup;
        lookupChanged = true;
    }

    public void setBeauty(boolean on) {
        beautyOn = on;
    }

    public void setIsTakeAdvancedBeauty(boolean isTakeAdvancedBeauty) {
        advancedBeauty = isTakeAdvancedBeauty;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** Opens the camera on the other side; the front one is shown mirrored. */
    public void switchCamera() {
        CameraManager.getInstance().switchFacing();
        mirror = CameraManager.getInstance().getFacing() == CameraConfiguration.Facing.FRONT;
    }

    /** Camera texture through the filters; returns the filtered 2D texture. */
    public int applyFilterChain(int textureId) {
        // Makes the framebuffers lazily if they do not exist yet.
        if (filterFrameBuffer == null) {
            applyFilters();
        }
        // The OES copy comes first because the beauty and lookup passes take 2D textures. Beauty
        // runs when either flag is on and the filter exists.
        int texture = oesFilter.process(true, filterFrameBuffer, textureId);
        if ((beautyOn || advancedBeauty) && beautyFilter != null) {
            texture = beautyFilter.process(true, filterFrameBuffer, texture);
        }
        if (lookupChanged) {
            // The old texture is deleted before the new one is loaded. A null or recycled bitmap
            // leaves -1, which makes the lookup pass below skip.
            GlUtil.deleteTexture(lookupTexture);
            lookupTexture = lookup != null && !lookup.isRecycled() ? GlUtil.loadTexture(lookup, -1, false) : -1;
            lookupChanged = false;
        }
        if (lookupTexture > 0) {
            // Swapping first makes the pass draw into the other buffer than the one holding its
            // input texture, so it does not read and write the same texture.
            filterFrameBuffer.swap();
            filterFrameBuffer.bindFramebuffer();
            lookupProgram.draw(texture, null, null, lookupTexture);
            filterFrameBuffer.unbindFramebuffer();
            texture = filterFrameBuffer.getTexture();
        }
        return texture;
    }

    /** (Re)makes the framebuffers of the output size. */
    public void applyFilters() {
        if (outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        if (filterFrameBuffer != null) {
            filterFrameBuffer.release();
        }
        if (outputFrameBuffer != null) {
            outputFrameBuffer.release();
        }
        filterFrameBuffer = new PingPongFrameBuffer(outputWidth, outputHeight, false);
        outputFrameBuffer = new PingPongFrameBuffer(outputWidth, outputHeight, false);
    }

    public void renderToOutput(int textureId) {
        // Copies the filtered texture into outputFrameBuffer, then draws the paster on top while
        // that framebuffer is still bound. The size is set every frame because the output size can
        // change with the camera.
        int texture = applyFilterChain(textureId);
        outputFilter.process(true, outputFrameBuffer, texture);
        outputFrameBuffer.bindFramebuffer();
        pasterProcessor.setSize(outputWidth, outputHeight);
        pasterProcessor.draw();
        outputFrameBuffer.unbindFramebuffer();
    }

    public int getFrameBufferTexture() {
        // Returns -1 until framebuffers exist, for example while the output size is still 0;
        // onDrawFrame stops on that value.
        return outputFrameBuffer != null ? outputFrameBuffer.getTexture() : -1;
    }

    public int getOutputTexture() {
        return getFrameBufferTexture();
    }

    public int identityTexture(int textureId) {
        return textureId;
    }

    public void configureRecordFilter(GLRenderer renderer) {
        renderer.setVideoSize(outputWidth, outputHeight);
        // The encoder gets the configured video size as its view and no mirror setting, unlike the
        // screen pass below, which uses the current mirror flag.
        renderer.setViewSize(videoConfiguration.width, videoConfiguration.height);
        renderer.setRotation(1);
    }

    public void configureScreenFilter(GLRenderer renderer) {
        renderer.setVideoSize(outputWidth, outputHeight);
        renderer.setViewSize(viewWidth, viewHeight);
        renderer.setRotation(1);
        renderer.setMirrored(mirror);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Runs on the GL thread with a new context, so every GL object the renderer uses is made
        // here. That includes the camera texture, its SurfaceTexture, the filters, the lookup
        // program and the paster.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        cameraTexture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GlUtil.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        GlFilter copy = GlFilter.createDefault();
        // Reuses the default filter's vertex shader with the OES fragment shader. The default
        // filter itself becomes outputFilter and is shared by the screen renderer and the encoder
        // renderer.
        oesFilter = new GlFilter(true, copy.vertexShader, OES_FRAGMENT_SHADER);
        oesFilter.init();
        outputFilter = copy;
        outputFilter.init();
        beautyFilter = new BeautyFilter(glSurfaceView.getContext());
        beautyFilter.init();
        lookupProgram = new GlProgram(false);
        lookupProgram.init();
        pasterProcessor.init();
        screenRenderer = new GLRenderer(outputFilter);
        // Starts at the configured size until updateCameraSize sees a real preview size.
        outputWidth = videoConfiguration.width;
        outputHeight = videoConfiguration.height;
        applyFilters();
        // Reports the surface only after all GL objects above exist.
        if (glSurfaceView.getParent() instanceof RenderSurfaceView) {
            ((RenderSurfaceView) glSurfaceView.getParent()).notifySurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into cameraTexture and copies its transform into
        // oesFilter, which applies it on the copy pass.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(oesFilter.getTexMatrix());
        // Checked before rendering so that the framebuffers already have the current preview's
        // size.
        updateCameraSize();
        renderToOutput(cameraTexture);
        int texture = getFrameBufferTexture();
        if (texture < 0) {
            return;
        }
        // Returns to the default framebuffer, the window, for the screen pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        configureScreenFilter(screenRenderer);
        screenRenderer.draw(texture);
        drawToRecorders(texture);
    }

    private void drawToRecorders(int texture) {
        // Each recorder field is read once into a local, so the null check and its later use see
        // the same encoder.
        VideoEncoder2 surfaceEncoder = recorder;
        if (surfaceEncoder != null) {
            // The EncoderRenderer is rebuilt only when the encoder instance changes, and gets the
            // paster as its filter. A null recorder drops it.
            if (encoderRenderer == null || encoderRenderer.encoder != surfaceEncoder) {
                encoderRenderer = new EncoderRenderer(outputFilter, surfaceEncoder);
                encoderRenderer.setFilter(pasterProcessor);
            }
            configureRecordFilter(encoderRenderer);
            encoderRenderer.draw(texture);
        } else {
            encoderRenderer = null;
        }
        VideoEncoder bufferEncoder = videoRecorder;
        if (bufferEncoder != null) {
            // The same pattern applies to the buffer encoder. A reader made for a previous encoder
            // is released before the new one is made, and clearing videoRecorder releases it.
            if (frameReader == null || frameReader.consumer != bufferEncoder) {
                if (frameReader != null) {
                    frameReader.release();
                }
                frameReader = new FrameReader(1, bufferEncoder);
            }
            frameReader.setTextureId(texture);
            // Frames are read back at the configured video size, not the output size.
            frameReader.setSize(videoConfiguration.width, videoConfiguration.height);
            frameReader.readFrame();
        } else if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
    }

    /** Takes the camera's preview size; the picture is upright (portrait), so width is the short side. */
    private void updateCameraSize() {
        CameraProxy camera = CameraManager.getInstance().getCamera();
        if (camera == null || camera.previewWidth <= 0) {
            return;
        }
        int longSide = Math.max(camera.previewWidth, camera.previewHeight);
        int shortSide = Math.min(camera.previewWidth, camera.previewHeight);
        // For example, a 1280x720 preview gives long 1280 and short 720. The output becomes 720
        // wide and 1280 high, and the framebuffers are rebuilt once until the sides change again.
        if (longSide != cameraLong || shortSide != cameraShort) {
            cameraLong = longSide;
            cameraShort = shortSide;
            outputWidth = shortSide;
            outputHeight = longSide;
            applyFilters();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Each new camera frame asks the view for one onDrawFrame, where updateTexImage consumes
        // it.
        glSurfaceView.requestRender();
    }

    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (frameReader != null) {
            frameReader.release();
            frameReader = null;
        }
        pasterProcessor.release();
    }
}
