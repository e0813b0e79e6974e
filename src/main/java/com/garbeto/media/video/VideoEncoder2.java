package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.garbeto.media.codec.ColorFormat;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.EglSettings;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.utils.LFLog;

import java.nio.ByteBuffer;

/**
 * Encoder wrapper class. Frames drawn into the codec's input surface are stamped with
 * {@code getPts()} from the PtsSource, and the encoded output is passed to the {@link VideoEncoderListener}.
 */

@TargetApi(18)
public class VideoEncoder2 {
    
    public PtsSource frameSource;
    public EGLSurface eglSurface;
    public MediaCodec codec;
    public Surface inputSurface;
    public EglCore eglHelper;
    public MediaCodec.BufferInfo bufferInfo;
    public VideoEncoderListener listener;
    public OutputDrainThread outputThread;
    public boolean paused;
    public int frameCounter = 0;
    /**
     * Only the integer part is used when skipping frames, e.g. 2.5 keeps every second frame; 1 or
     * less keeps every frame.
     */
    public float frameRateDivisor = 1.0f;
    public VideoConfiguration configuration;

    public VideoEncoder2(VideoConfiguration configuration, float frameRatio) {
        this.configuration = configuration;
        this.outputThread = new OutputDrainThread();
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.frameRateDivisor = frameRatio;
    }
    
    public void setConfiguration(VideoConfiguration configuration) {
        this.configuration = configuration;
    }
    
    public void setFrameSource(PtsSource frameSource){
        this.frameSource = frameSource;
    }
    
    public void setListener(VideoEncoderListener listener) {
        this.listener = listener;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** 
     * Called in GL context. Creates and starts the codec and its EGL surface if they do not exist yet.
     * @return true if the encoder was created and started by this call
     */
    synchronized public boolean startEncoding() {
        // Creation happens once; later calls return false while the codec and surface exist, so
        // the caller starts draining only on the first frame.
        if (codec == null && eglSurface == null) {
            try {
                codec = ColorFormat.createCodec(configuration);
                inputSurface = codec.createInputSurface();
                eglHelper = new EglCore(EglSettings.getInstance().getGlVersion());
                eglSurface = eglHelper.createWindowSurface(inputSurface);
                codec.start();
                return true;
            } catch (Exception e) {
                // The codec and EGL surface created before the failure are released before the
                // exception propagates.
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                if (eglSurface != null) {
                    eglHelper.destroySurface(eglSurface);
                    eglSurface = null;
                }
                if (eglHelper != null) {
                    eglHelper.release();
                }
                if (inputSurface != null) {
                    inputSurface.release();
                }
                throw (RuntimeException)e;
            }
        }
        return false;
    }
    
    /**
     * The output thread reads codec as soon as it runs, so this must follow a successful
     * startEncoding; a Thread can be started only once, so each call starts a new one.
     */
    public void startDraining() {
        outputThread = new OutputDrainThread();
        outputThread.start();
    }

    /**
     * Sets the presentation time of the next frame and makes the encoder surface current.
     */
    synchronized public void presentFrame() {
        if (eglSurface != null) {
            long pts = frameSource.getPts();
            // EGL presentation time is in nanoseconds, hence pts times 1000, e.g. a pts of 33,333
            // is set as 33,333,000.
            eglHelper.setPresentationTime(eglSurface, pts * 1000);
            // Makes the encoder surface current so the following GL draws land in the codec input.
            eglHelper.makeCurrent(eglSurface);
        }
    }
    
    synchronized public void drawFrame() {
        if (codec != null && !paused) {
            if (eglSurface != null) {
                // only every n-th frame is passed on when the divisor is above 1
                if (frameRateDivisor > 1) {
                    frameCounter++;
                    // The counter runs from the last stopEncoding; with a divisor of 3, frames 3,
                    // 6, 9 are submitted and the rest return here without a swap.
                    if (frameCounter % (int) frameRateDivisor != 0) {
                        return;
                    }
                }
                // Swapping submits the drawn frame to the codec's input surface.
                eglHelper.swapBuffers(eglSurface);
            }
        }
    }
    
    synchronized public void stopEncoding() {
        if (codec != null){
            // End of input is signalled and the drain thread joined before stop(), so the
            // end-of-stream buffer is consumed and no dequeue runs on a stopped codec.
            codec.signalEndOfInputStream();
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            codec.stop();
            codec.release();
            codec = null;
        }
        if (eglSurface != null){
            eglHelper.destroySurface(eglSurface);
            eglHelper.release();
            inputSurface.release();
            eglSurface = null;
        }
        
        // Reset so frame skipping starts from zero in the next session.
        frameCounter = 0;
    }
    
    private class OutputDrainThread extends Thread {
        @Override
        public void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                // The timeout is in microseconds: 12000 waits up to 12 ms.
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outIndex >= 0) {
                    ByteBuffer buffer = outputBuffers[outIndex];
                    if (listener != null) {
                        listener.onOutputBuffer(buffer, bufferInfo);
                    }
                    // The buffer goes back to the codec here, so the listener must copy any data
                    // it keeps.
                    codec.releaseOutputBuffer(outIndex, false);
                    // The end-of-stream buffer is still passed to the listener before the loop
                    // ends.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LFLog.d("LfMedia", "Video end signal arrive");
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaFormat = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onOutputFormatChanged(mediaFormat);
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    
}
