/*
 * Sets up video encoding when recording starts. It checks whether the codec can take surface input
 * for the current configuration and writes the result into the "base" metadata group. It then
 * picks a presentation-time source and creates either a VideoEncoder2 or a VideoEncoder,
 * registering it with the renderer. Pause and resume go to whichever encoder exists. Stop detaches
 * both encoders from the renderer, ends them and drops them, so each start builds fresh ones.
 */
package com.garbeto.media.controller;

import android.content.Context;
import android.util.Log;

import com.garbeto.media.codec.ColorFormat;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.shortvideo.ScaledPtsSource;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.DuetRenderer;
import com.garbeto.media.video.VideoEncoder;
import com.garbeto.media.video.VideoEncoder2;
import com.garbeto.media.video.VideoEncoderListener;

/**
 * This class manage video recording.
 */
public class VideoController {
    /**
     * Wires a renderer to a surface-input encoder, or to a buffer-input one where the codec takes
     * no surface; gain and configuration are read when recording starts.
     */
    public BaseRenderer renderer;
    /**
     * Must be set before startVideoRecording, which otherwise logs and returns without creating an
     * encoder.
     */
    public VideoEncoderListener encodedDataListener;
    public VideoConfiguration videoConfiguration = VideoConfiguration.createDefault();
    public float gain = 1.0f;
    public Context context;

    /**
     * Recomputed on every start, so a configuration change between recordings can switch the
     * encoder type.
     */
    public boolean surfaceRecorderSupported;
    public VideoEncoder bufferRecorder;
    public VideoEncoder2 surfaceRecorder;
    public PtsSource shortVideoSource;

    public VideoController(Context context) {
        this.context = context;
    }

    public void setRenderer(BaseRenderer renderer) {
        // renderer must not be null: the current configuration is pushed to it at once.
        this.renderer = renderer;
        this.renderer.setVideoConfiguration(videoConfiguration);
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void startVideoRecording() {
        if (encodedDataListener == null || renderer == null) {
            LFLog.d("LfMedia", "No listener or renderer, Can't start video recording.");
            return;
        }
        LFLog.d("LfMedia", "Start video recording");

        surfaceRecorderSupported = ColorFormat.supportsSurfaceInput(context, videoConfiguration);
        Log.i("dev-test", "mIsSurfaceRecorder:" + surfaceRecorderSupported);
        MetaDataBuilder.getInstance().putInGroup("base", "srf-sup", surfaceRecorderSupported ? "1" : "0");

        // A DuetRenderer's frame source replaces any source given through setShortVideoSource,
        // even when it returns null.
        if (renderer instanceof DuetRenderer) {
            shortVideoSource = ((DuetRenderer) renderer).getFrameSource();
        }
        // stopVideoRecording leaves shortVideoSource set, so after the first recording this
        // fallback runs only when a DuetRenderer returned null or null was set explicitly.
        if (shortVideoSource == null) {
            shortVideoSource = new ScaledPtsSource(gain);
        }

        if (surfaceRecorderSupported) {
            // Gain reaches the surface encoder directly; the buffer encoder gets it only through
            // the pts source.
            surfaceRecorder = new VideoEncoder2(videoConfiguration, gain);
            surfaceRecorder.setListener(encodedDataListener);
            surfaceRecorder.setFrameSource(shortVideoSource);
            // A surface encoder goes to setRecorder and a buffer encoder to setVideoRecorder; only
            // one is set per start.
            renderer.setRecorder(surfaceRecorder);
        } else {
            bufferRecorder = new VideoEncoder(videoConfiguration);
            bufferRecorder.setCallback(encodedDataListener);
            bufferRecorder.setFrameSource(shortVideoSource);
            renderer.setVideoRecorder(bufferRecorder);
        }
    }

    public void pauseVideoRecording() {
        LFLog.d("LfMedia", "Pause video recording");
        if (surfaceRecorder != null) {
            surfaceRecorder.setPaused(true);
        }
        if (bufferRecorder != null) {
            bufferRecorder.setPaused(true);
        }
    }

    public void resumeVideoRecording() {
        LFLog.d("LfMedia", "Resume video recording");
        if (surfaceRecorder != null) {
            surfaceRecorder.setPaused(false);
        }
        if (bufferRecorder != null) {
            bufferRecorder.setPaused(false);
        }
    }

    public void stopVideoRecording() {
        LFLog.d("LfMedia", "Stop video recording");
        if (renderer != null) {
            // Both renderer slots are cleared before the encoders stop, so the renderer holds no
            // encoder while they shut down.
            renderer.setRecorder(null);
            renderer.setVideoRecorder(null);
        }

        if (surfaceRecorder != null) {
            surfaceRecorder.stopEncoding();
            surfaceRecorder.setListener(null);
            surfaceRecorder.setFrameSource(null);
            // Dropping the reference makes pause and resume after stop do nothing, and lets the
            // next start create a new encoder.
            surfaceRecorder = null;
        }

        if (bufferRecorder != null) {
            bufferRecorder.stop();
            bufferRecorder.setCallback(null);
            bufferRecorder.setFrameSource(null);
            bufferRecorder = null;
        }
    }

    /**
     * Takes effect in the renderer immediately and in the encoders at the next start.
     */
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
        if (renderer != null) {
            renderer.setVideoConfiguration(this.videoConfiguration);
        }
    }

    public void setShortVideoSource(PtsSource source) {
        shortVideoSource = source;
    }

    public void setEncodedDataListener(VideoEncoderListener listener) {
        this.encodedDataListener = listener;
    }
}
