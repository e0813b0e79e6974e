/*
 * Smooths a frame in three GPU stages: a two-pass blur on a downscaled offscreen buffer, a draw
 * that combines that blur with the original input under an opacity value, and an optional colour
 * lookup that also receives the blurred texture. The three stages are inner classes, and all of
 * them load their shader sources from assets through the outer context. They are created lazily on
 * the first process call, which must therefore run with a GL context current. The blur stage is
 * rebuilt whenever the frame size changes. Brightness, vivid and opacity are held on the outer
 * object, so values set before the stages exist are applied when the stages are built.
 */
package com.garbeto.media.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.garbeto.media.gl.GlUtil;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.io.IOException;
import java.io.InputStream;

public class BeautyFilter extends GlFilter {
    /**
     * Frame size the current blur stage was built for. Process compares it with the incoming
     * framebuffer to decide whether to rebuild that stage.
     */
    public int lastWidth;
    public int lastHeight;
    public GaussFilter blurFilter;
    public MixFilter opacityFilter;
    public LookupFilter lookupFilter;
    /**
     * When false, process returns the opacity stage's texture and skips the lookup stage.
     */
    public boolean lookupEnabled = true;
    /**
     * These tuning values are kept here until the lazily built stages exist. The setters also push
     * them into a stage that is already built.
     */
    public float brightness = 0.4f;
    public float vivid = 0.4f;
    public float opacity = 0.6f;
    public Context context;


    public BeautyFilter(Context context) {
        super(false,
                FileUtil.getStringFromAssets(context, "beauty/vertexshader.glsl"),
                FileUtil.getStringFromAssets(context, "beauty/fragmentshader.glsl"));
        // The application context is kept because the inner filters read it to load their shaders
        // and the lookup image long after construction.
        this.context = context.getApplicationContext();
    }


    @Override
    public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid) {
        GlUtil.checkGlError("try start beauty");
        // Stages are compiled here rather than in the constructor because init makes GL calls,
        // which need the render thread's context.
        if (opacityFilter == null) {
            opacityFilter = new MixFilter();
            opacityFilter.setOpacity(opacity);
            opacityFilter.init();
        }
        if (lookupFilter == null) {
            lookupFilter = new LookupFilter();
            lookupFilter.setEnabled(lookupEnabled);
            lookupFilter.setBrightness(brightness);
            lookupFilter.setVividStrength(vivid);
            lookupFilter.init();
        }
        // A change in either dimension discards the old blur stage, including its offscreen buffer
        // and program, and builds one for the new size.
        if (lastWidth != frameBuffer.getWidth() || frameBuffer.getHeight() != lastHeight ||
                blurFilter == null) {
            if (blurFilter != null) {
                if (blurFilter.offscreenBuffer != null) {
                    blurFilter.offscreenBuffer.release();
                    blurFilter.offscreenBuffer = null;
                }
                blurFilter.release();
                blurFilter = null;
            }
            float distanceNormalizationFactor;
            float downsampleScale;
            GaussFilter gaussTemp;
            // Frames up to 540 pixels wide use the first shader pair and a downsample of 4; wider
            // frames use the second pair and 2. For example, a 720x1280 frame is blurred at
            // 360x640 and a 540x960 frame at 135x240.
            if (frameBuffer.getWidth() <= 540) {
                gaussTemp = new GaussFilter("beauty/gauss.vert",
                        "beauty/gauss.frag");
                distanceNormalizationFactor = 4.746f * 1;
                downsampleScale = 4f;
            } else {
                gaussTemp = new GaussFilter("beauty/gauss2.vert",
                        "beauty/gauss2.frag");
                distanceNormalizationFactor = 2.746f * 1;
                downsampleScale = 2.0f;
            }
            blurFilter = gaussTemp.setParameters(distanceNormalizationFactor, downsampleScale);
            lastHeight = frameBuffer.getHeight();
            lastWidth = frameBuffer.getWidth();
            blurFilter.init();
        }
        // If any stage failed to compile, the pending GL error is read, which clears it, and the
        // input texture is returned untouched, so the frame passes through without the effect.
        if (opacityFilter.program <= 0 || lookupFilter.program <= 0 || blurFilter.program <= 0) {
            GLES20.glGetError();
            return texid;
        }
        // The blur ignores isSwap and uses frameBuffer only for its size. It renders into its own
        // offscreen buffer and returns that buffer's texture.
        int blurredId = blurFilter.process(false, frameBuffer, texid);
        // Mix the blurred texture over the original input
        int opacityId = opacityFilter.setTextureId(blurredId).process(true, frameBuffer, texid);
        // Both later stages swap frameBuffer before drawing. The lookup stage gets the opacity
        // result on unit 0 and the blurred texture on unit 1. If its lookup image failed to load,
        // it returns the opacity result unchanged.
        return lookupEnabled ? lookupFilter.setBaseTextureId(blurredId).process(true,
                frameBuffer, opacityId) : opacityId;
    }

    /**
     * Compiles only this object's own shaders; the three stages are built on demand in process.
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * The stored value stays in its unconverted form; the lookup stage converts it each time it
     * receives it.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        if (lookupFilter != null) {
            lookupFilter.setBrightness(brightness);
        }
    }

    public void setLookupEnabled(boolean enabled) {
        this.lookupEnabled = enabled;
        if (lookupFilter != null) {
            lookupFilter.setEnabled(lookupEnabled);
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public void setVivid(float vivid) {
        this.vivid = vivid;
        if (lookupFilter != null) {
            lookupFilter.setVividStrength(vivid);
        }
    }

    public float getVivid() {
        return vivid;
    }

    /**
     * Takes effect on the next frame, because the mix stage uploads the value when it binds its
     * textures.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        if (opacityFilter != null) {
            opacityFilter.setOpacity(opacity);
        }
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Colour stage that samples the incoming texture, the blurred texture and a lookup image from
     * assets on units 0, 1 and 2.
     */
    private class LookupFilter extends GlFilter {
        public int texture1Handle;
        public int texture2Handle;
        public int baseTextureId;
        public boolean enabled;
        public float vividStrength;
        public int vividHandle;
        public float brightnessValue;
        public int brightnessHandle;
        /**
         * Stays -1 when the lookup image cannot be opened or decoded, which turns process into a
         * pass-through.
         */
        public int lookupTextureId = -1;


        public LookupFilter() {
            super(false,
                    FileUtil.getStringFromAssets(context, "beauty/mix.vert"),
                    FileUtil.getStringFromAssets(context, "beauty/lookup.frag"));
        }

        @Override
        public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid) {
            return lookupTextureId >= 0 ? super.process(isSwap, frameBuffer, texid) : texid;
        }

        @Override
        public void init() {
            super.init();
            texture1Handle = GLES20.glGetUniformLocation(program, "sTexture1");
            texture2Handle = GLES20.glGetUniformLocation(program, "sTexture2");
            GlUtil.checkGlError("1");
            vividHandle = GLES20.glGetUniformLocation(program, "vivid");
            GlUtil.checkGlError("2");
            brightnessHandle = GLES20.glGetUniformLocation(program, "brightness");
            GlUtil.checkGlError("3");
            // An IOException is printed and swallowed, leaving the stage in pass-through mode. The
            // finally block closes the stream even if decoding throws.
            try {
                InputStream in = context.getAssets().open("lookup/vivid.bmp");
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        lookupTextureId = GlUtil.loadTexture(bitmap, -1, true);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setVividStrength(float vividStrength) {
            // With the default vivid of 0.4 this gives 0.4 * 0.5 + 0.8 = 1.0; an input of 0 gives
            // 0.8 and 1 gives 1.3.
            this.vividStrength = vividStrength * 0.5f + 0.8f;
        }

        @Override
        public void bindTexture(int texid) {
            // The base class sets up unit 0 and this method adds units 1 and 2. The uniforms can
            // be uploaded here because draw has already made the program current.
            super.bindTexture(texid);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTextureId);
            GLES20.glUniform1i(texture1Handle, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
            GLES20.glUniform1i(texture2Handle, 2);
            GLES20.glUniform1f(vividHandle, vividStrength);
            GLES20.glUniform1f(brightnessHandle, brightnessValue);
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }


        public LookupFilter setBaseTextureId(int textureId) {
            this.baseTextureId = textureId;
            return this;
        }

        // Maps brightness from [0, 1] to [-1, 1]
        public void setBrightness(float brightness) {
            // Worked example: the default 0.4 becomes 0.4 * 2 - 1 = -0.2.
            brightnessValue = brightness * 2 - 1f;
        }
    }

    /**
     * Draws the input on unit 0 together with a second texture on unit 1 and an opacity uniform.
     */
    private class MixFilter extends GlFilter {
        public int texture1Handle;
        public int textureId;
        public float opacity;
        public int opacityHandle;

        public MixFilter() {
            super(false,
                    FileUtil.getStringFromAssets(context, "beauty/mix.vert"),
                    FileUtil.getStringFromAssets(context, "beauty/mix.frag"));
        }

        @Override
        public void init() {
            super.init();
            texture1Handle = GLES20.glGetUniformLocation(program, "sTexture1");
            opacityHandle = GLES20.glGetUniformLocation(program, "filterOpacity");
        }

        public void setOpacity(float opacity) {
            this.opacity = opacity;
        }

        @Override
        public void bindTexture(int texid) {
            super.bindTexture(texid);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(texture1Handle, 1);
            GLES20.glUniform1f(opacityHandle, opacity);
        }

        /**
         * Returns this so process can be chained in the same expression.
         */
        public MixFilter setTextureId(int textureId) {
            this.textureId = textureId;
            return this;
        }
    }

    /**
     * Blurs in two passes, horizontal then vertical, at reduced resolution inside its own
     * ping-pong buffer, so the texture it returns is smaller than the frame.
     */
    private class GaussFilter extends GlFilter {
        public int texelWidthHandle;
        public int texelHeightHandle;
        public int distanceNormalizationHandle;
        public float distanceNormalizationFactor;
        public float downsampleScale;

        public int outputWidth;
        public int outputHeight;

        public PingPongFrameBuffer offscreenBuffer;

        public GaussFilter(String vertexShaderFilename, String fragmentShaderFilename) {
            super(false,
                    FileUtil.getStringFromAssets(context, vertexShaderFilename),
                    FileUtil.getStringFromAssets(context, fragmentShaderFilename));
        }

        @Override
        public int process(boolean isSwap, PingPongFrameBuffer frameBuffer, int texid) {
            // The cast truncates, so a 541-pixel width at scale 2 gives 270.
            int localScaleWidth = (int) (frameBuffer.getWidth() / downsampleScale);
            int localScaleHeight = (int) (frameBuffer.getHeight() / downsampleScale);
            // The offscreen buffer is recreated only when the scaled size changes or none exists
            // yet. The old one is released first.
            if (this.outputWidth != localScaleWidth || this.outputHeight != localScaleHeight
                    || this.offscreenBuffer == null) {
                this.outputWidth = localScaleWidth;
                this.outputHeight = localScaleHeight;
                if (this.offscreenBuffer != null) {
                    this.offscreenBuffer.release();
                    this.offscreenBuffer = null;
                }
                this.offscreenBuffer = new PingPongFrameBuffer(this.outputWidth, this.outputHeight,
                        false);
            }
            // The program and vertex attributes are set once and shared by both passes; only the
            // texel offsets and the bound texture change between passes.
            GLES20.glUseProgram(program);

            GLES20.glEnableVertexAttribArray(positionHandle);
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4,
                    vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * 4,
                    vertexBuffer);
            GLES20.glUniform1f(distanceNormalizationHandle, distanceNormalizationFactor);

            // Horizontal blur pass
            this.offscreenBuffer.bindFramebuffer();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0, 0, 0, 1);
            // Offset only in x for the first pass, so samples are taken along rows.
            GLES20.glUniform1f(texelWidthHandle, 0.0084639f);
            GLES20.glUniform1f(texelHeightHandle, 0);
            bindTexture(texid);
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            this.offscreenBuffer.unbindFramebuffer();

            // The horizontal result's id is taken before swap() and is sampled by the vertical
            // pass.
            texid = this.offscreenBuffer.getTexture();

            this.offscreenBuffer.swap();

            // Vertical blur pass
            this.offscreenBuffer.bindFramebuffer();
            // Offset only in y for the second pass, so samples are taken along columns.
            GLES20.glUniform1f(texelWidthHandle, 0);
            GLES20.glUniform1f(texelHeightHandle, 0.004761f);
            bindTexture(texid);
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            this.offscreenBuffer.unbindFramebuffer();

            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
            return this.offscreenBuffer.getTexture();
        }

        /**
         * Returns this so init can be chained after construction.
         */
        public GaussFilter setParameters(float distanceNormalizationFactor,
                                         float downsampleScale) {
            this.distanceNormalizationFactor = distanceNormalizationFactor;
            this.downsampleScale = downsampleScale;
            return this;
        }

        @Override
        public void init() {
            super.init();
            // Skips the handle lookups when compilation failed; the outer process checks program
            // before using this stage.
            if (program <= 0) return;

            texelWidthHandle = GLES20.glGetUniformLocation(program, "texelWidthOffset");
            texelHeightHandle = GLES20.glGetUniformLocation(program, "texelHeightOffset");
            distanceNormalizationHandle = GLES20.glGetUniformLocation(program,
                    "distanceNormalizationFactor");
        }
    }
}
