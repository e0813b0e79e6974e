/*
 * Wraps the camera, rendering and audio controllers behind one object that opens the camera when
 * the preview surface appears and closes it when the surface goes away, posting results to a
 * CameraListener through a handler. init must run first, because it builds the wake lock, the
 * three controllers and the RecordController that many setters dereference. setRenderCameraView
 * attaches the surface listener that drives openCamera and closeCamera, while cameraOpened and
 * pendingOpen track that state for pauseCamera and resumeCamera. startRecording checks camera and
 * audio readiness, holds the wake lock and asks the RecordController to start. The preview
 * callback feeds frames to EffectManager and can report average brightness along the frame
 * diagonals.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.PowerManager;

import com.garbeto.media.audio.AudioCalculator;
import com.garbeto.media.audio.AudioSource;
import com.garbeto.media.camera.CameraInitializer;
import com.garbeto.media.camera.CameraManager;
import com.garbeto.media.camera.CameraManager.CameraState;
import com.garbeto.media.camera.CameraProxy;
import com.garbeto.media.camera.exception.CameraInitException;
import com.garbeto.media.camera.exception.CameraLockedException;
import com.garbeto.media.camera.exception.CameraPreviewException;
import com.garbeto.media.camera.exception.CameraReleaseException;
import com.garbeto.media.camera.exception.CameraStartException;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.controller.AudioController;
import com.garbeto.media.controller.IRecordListener;
import com.garbeto.media.controller.RecordController;
import com.garbeto.media.controller.VideoController;
import com.garbeto.media.processor.IProcessor;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.shortvideo.effect.EffectManager;
import com.garbeto.media.ui.RenderSurfaceView;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.WeakHandler;

public class Recorder {

    private static final String TAG = "LfMedia";

    // camera open result codes
    private static final int CAMERA_OPEN_SUCCESS = 0;
    /**
     * Codes 1 to 5 come from exceptions in openCamera, and codes 6 to 8 from the camera error
     * callback. All of them reach listener.onOpenFail.
     */
    private static final int CAMERA_START_FAILED = 1;
    private static final int CAMERA_INIT_FAILED = 2;
    private static final int CAMERA_IS_LOCKED = 3;
    private static final int CAMERA_START_PREVIEW_FAILED = 4;
    private static final int CAMERA_RESTART_PREVIEW_FAILED = 5;
    private static final int OPEN_FAILED = 6;
    private static final int SERVER_DIED = 7;
    private static final int CHECK_PERMISSION = 8;

    // start recording check codes
    private static final int START_SUCCESS = 0;
    /**
     * Passed to IRecordListener.onError by startRecording when checkStartState fails.
     */
    private static final int START_FAILED_NO_CAMERA = 1;
    private static final int START_FAILED_AUDIO = 2;

    public final float beautyLevel = 0.18f;
    public VideoConfiguration videoConfig = VideoConfiguration.createDefault();
    public AudioConfiguration audioConfig = AudioConfiguration.createDefault();

    public RenderCameraView cameraView;
    public Camera.PreviewCallback previewCallback;
    public CameraListener listener;
    public boolean cameraOpened; // Whether camera opened
    public boolean cameraRequired = true; // Whether need the camera
    public boolean audioReady; // Whether can record the audio

    public Context context;
    public Bitmap paster;
    public PowerManager.WakeLock wakeLock;

    public RecordController controller;
    public VideoController renderController;
    public AudioController audioController;

    public FilterType filterType = FilterType.NONE;
    public IRecordListener recordListener;

    /**
     * Set true by the camera error callback, and while it is true onPreviewFrame drops every
     * frame.
     */
    public boolean cameraError = false;

    /**
     * True while the preview surface exists; resumeCamera reopens the camera only in that state.
     */
    public boolean pendingOpen = false;

    public BrightnessListener volumeListener;
    /**
     * Minimum number of milliseconds between brightness reports, compared against differences of
     * System.currentTimeMillis in onPreviewFrame.
     */
    public long volumeInterval;
    public AudioSource audioSource;

    /**
     * Attached by setRenderCameraView, so the camera's lifetime follows the preview surface.
     */
    public RenderSurfaceView.SurfaceListener surfaceListener=new RenderSurfaceView.SurfaceListener() {
        @Override
        public void onSurfaceAvailable() {
            pendingOpen = true;
            openCameraOnSurface();
        }

        @Override
        public void onSurfaceDestroyed() {
            pendingOpen = false;
            closeCamera();
        }
    };

    /**
     * Initializes the camera and binds the preview texture. Unless the camera is already
     * previewing, it then installs the error and frame callbacks and starts the preview. Each
     * exception becomes a result code, and the outcome is posted to the listener on handler rather
     * than called directly. cameraOpened becomes true only when no step failed.
     */
    private void openCamera(SurfaceTexture preview) {
        // check the access
        int result = CAMERA_OPEN_SUCCESS;
        try {
            CameraInitializer.initialize(context);
        } catch (CameraLockedException e) {
            result = CAMERA_IS_LOCKED;
            e.printStackTrace();
        } catch (CameraInitException e) {
            result = CAMERA_INIT_FAILED;
            e.printStackTrace();
        }

        // start the preview
        if (result == CAMERA_OPEN_SUCCESS) {
            // The state is read before setPreviewTexture, so a camera that is already previewing
            // only gets the new texture and skips the callback setup and restart.
            CameraState stateSnap = CameraManager.getInstance().getState();
            CameraManager.getInstance().setPreviewTexture(preview);
            if (stateSnap!=CameraState.PREVIEW) {
                try {
                    CameraManager.getInstance().setErrorCallback(new Camera.ErrorCallback() {
                        @Override
                        public void onError(int error, final Camera camera) {
                            cameraError = true;
                            int reason = CHECK_PERMISSION;
                            // An unknown error maps to OPEN_FAILED, server death to SERVER_DIED,
                            // and any other error code to CHECK_PERMISSION.
                            if (error == Camera.CAMERA_ERROR_UNKNOWN) {
                                reason = OPEN_FAILED;
                            } else if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                                reason = SERVER_DIED;
                            }
                            final int code = reason;
                            if (listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onOpenFail(code);
                                    }
                                });
                            }
                        }
                    });
                    CameraManager.getInstance().startPreview();
                    previewCallback=new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            // Frames are ignored unless the preview is running and no camera error
                            // has been reported.
                            if (CameraManager.getInstance().getState() != CameraState.PREVIEW) return;
                            if (cameraError) return;
                            Camera.Size previewSize;
                            try {
                                previewSize = camera.getParameters().getPreviewSize();
                                EffectManager.getInstance().dispatchFrame(data,
                                        previewSize.width,
                                        previewSize.height,
                                        CameraManager.getInstance().getFacing());
                            }catch (Throwable t){
                                t.printStackTrace();
                                return;
                            }
                            if(volumeListener!=null){
                                // The first frame after lastFrameTime is reset only starts the
                                // timer. Brightness is reported from a later frame that arrives at
                                // least volumeInterval ms after it.
                                if(lastFrameTime==0l){
                                    lastFrameTime=System.currentTimeMillis();
                                    return;
                                }
                                long now=System.currentTimeMillis()-lastFrameTime;
                                if(now<volumeInterval)return;
                                lastFrameTime=System.currentTimeMillis();
                                // Maps a column index to a row so the samples follow the frame
                                // diagonals: for 640x480, multiple is 0.75, and column 100 samples
                                // rows 75 and 404.
                                float multiple=(previewSize.height*1.0f)/previewSize.width;
                                long brightness=0;
                                // sample the luminance along the two diagonals of the frame
                                for(int i=0;i<previewSize.width;i++){
                                    // y runs from row 0 toward the last row and y2 mirrors it, so
                                    // each column adds one byte from each diagonal; for 640x480,
                                    // column 639 gives y = round(479.25) = 479 and y2 = 0.
                                    int y=Math.round(multiple*i);
                                    int y2=previewSize.height-1-Math.round(multiple*i);

                                    // Reads only the first width*height bytes, which hold
                                    // luminance in NV21 layout; the & 0xFF turns each signed byte
                                    // into a value from 0 to 255.
                                    brightness+=(data[y*previewSize.width+i]&0xFF)+(data[y2*previewSize.width+i]&0xFF);

                                }
                                // Divides by 2*width samples to get the mean luminance from 0 to
                                // 255; 640 columns give 1280 samples.
                                volumeListener.onBrightnessChanged((int) (brightness/(previewSize.width*2)));
                            }
                        }
                    };
                    // Kept in a field so switchCamera can install the same callback again on the
                    // new camera.
                    CameraManager.getInstance().setPreviewCallback(previewCallback);
                    // Reset so that the first frame of this preview only starts the interval
                    // timer.
                    lastFrameTime=0;
                    CameraManager.getInstance().beginPreview();
                } catch (CameraPreviewException e) {
                    e.printStackTrace();
                    result = CAMERA_START_PREVIEW_FAILED;
                } catch (CameraStartException e) {
                    e.printStackTrace();
                    result = CAMERA_START_FAILED;
                } catch (CameraReleaseException e) {
                    result = CAMERA_RESTART_PREVIEW_FAILED;
                    e.printStackTrace();
                }
            }
        }

        // open success
        if (result == CAMERA_OPEN_SUCCESS) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpenSuccess();
                    }
                });
            }
            // Also reached when the camera was already previewing, since that path leaves result
            // unchanged.
            cameraOpened = true;
        } else {
            if (listener != null) {
                final int code = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpenFail(code);
                    }
                });
            }
        }
    }
    /**
     * Wall-clock time of the last brightness report; 0 means none since the preview or camera last
     * started.
     */
    public long lastFrameTime=0l;

    /**
     * Carries listener callbacks that are posted from openCamera and the camera error callback.
     */
    public WeakHandler handler = new WeakHandler();


    private void openCameraOnSurface() {
        openCamera(cameraView.getSurfaceTexture());
    }

    /**
     * Does nothing unless openCamera succeeded. The error callback is cleared first, so errors
     * raised during teardown no longer reach the listener.
     */
    private void closeCamera() {
        if (!cameraOpened) {
            return;
        }
        CameraManager.getInstance().setErrorCallback(null);
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().releaseCamera();
        cameraOpened = false;
    }

    private void startRecordingInternal() {
        acquireWakeLock();
        controller.requestStart();
    }

    /**
     * The camera check applies only when cameraRequired is set. audioReady is set by init, so the
     * audio check fails only if init has not run.
     */
    private int checkStartState() {
        LFLog.w(TAG,"Check start");
        int result = START_SUCCESS;
        if (!cameraOpened && cameraRequired) {
            LFLog.w(TAG,"The camera have not open");
            return START_FAILED_NO_CAMERA;
        }
        if (!audioReady) {
            LFLog.w(TAG,"Can not record the audio");
            return START_FAILED_AUDIO;
        }
        LFLog.w(TAG,"Check end");
        return result;
    }

    private void acquireWakeLock() {
        // The isHeld check keeps repeated starts from stacking acquisitions on the
        // reference-counted lock.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases only a held lock, since releasing an unheld reference-counted lock throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Forwarded as the record controller's gain, so init must have run first.
     */
    public void setBeautyLevel(float beautyLevel) {
        controller.setGain(beautyLevel);
    }

    /**
     * Installs the brightness callback read by onPreviewFrame together with its minimum interval
     * in milliseconds; a null listener turns brightness sampling off.
     */
    public void setVolumeListener(long volumeInterval,BrightnessListener volumeListener){
        this.volumeInterval=volumeInterval;
        this.volumeListener=volumeListener;
    }
    /**
     * Must run before setRenderCameraView and most setters, because they use the controllers
     * created here. An audioSource assigned earlier is passed through, and audioReady is set true
     * without any check.
     */
    public void init(Context context) {
        LFLog.d(TAG, "Version : 1.0.0");
        LFLog.d(TAG, "Branch : master");
        this.context = context;
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while recording, and ON_AFTER_RELEASE resets the user activity
        // timer when the lock is released.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        renderController = new VideoController(this.context);
        audioController = new AudioController();
        audioController.setAudioSource(audioSource);
        controller = new RecordController(renderController, audioController);
        controller.setAudioConfiguration(audioConfig);
        controller.setVideoConfiguration(videoConfig);
        audioReady = true;
    }

    /**
     * Stored so that setRenderCameraView can apply it to a view that is attached later.
     */
    public void setPaster(Bitmap paster) {
        this.paster = paster;
        if (cameraView != null) {
            cameraView.getRenderer().setPaster(paster);
        }
    }
    /**
     * Requires init, since audioController is created there.
     */
    public void setAudioSource(AudioSource audioSource){
        this.audioSource=audioSource;
        audioController.setAudioSource(audioSource);
    }
    public void setAudioConfiguration(AudioConfiguration configuration) {
        this.audioConfig = configuration;
        controller.setAudioConfiguration(configuration);
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        this.videoConfig = configuration;
         controller.setVideoConfiguration(configuration);
    }

    /**
     * A repeated call with the current type is ignored. Choosing NONE clears the lookup and, when
     * beauty is on, turns the beauty lookup on. Any other type loads its lookup image from assets
     * and turns the beauty lookup off.
     */
    public void setFilterType(FilterType filterType) {
        if (filterType == this.filterType) {
            return;
        }
        this.filterType = filterType;
        if (this.filterType == FilterType.NONE) {

            cameraView.setLookup(null);
            if (!isBeautyOn()) {
                setLookupEnabled(true);
            } else {

                cameraView.setBeautyLookup(true);

            }
        } else {
            // The bitmap is read from the app's assets each time the filter changes.
            Bitmap lookupBitmap = FileUtil.getImageFromAssetsFile(context, filterType.getPath());
            cameraView.setLookup(lookupBitmap);
            cameraView.setBeautyLookup(false);
        }
    }

    public void setRecordListener(IRecordListener recordListener) {
        this.recordListener = recordListener;
        controller.setRecordListener(recordListener);
    }

    public void setCameraConfiguration(CameraConfiguration configuration){
        CameraManager.getInstance().setConfiguration(configuration);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Requires init, because renderController is used here. When the new view already has a
     * texture, the current camera is stopped, released and reopened on that texture before the
     * surface listener is attached.
     */
    public void setRenderCameraView(RenderCameraView cameraView) {
        this.cameraView = cameraView;
        this.cameraView.getRenderer().setPaster(paster);
        renderController.setRenderer(this.cameraView.getRenderer());

        if (this.cameraView.getSurfaceTexture() != null) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().releaseCamera();
            // Cleared so that only a successful reopen sets it again; after a failed reopen,
            // closeCamera does nothing.
            cameraOpened = false;
            LFLog.d("CameraHolder", "setRenderCameraView");
            openCameraOnSurface();

        }
        this.cameraView.setSurfaceListener(surfaceListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setLookupEnabled(true);
            }
        });
    }

    public void setProcessor(IProcessor processor) {
        controller.setProcessor(processor);
    }

    public void setVideoFrameListener(PtsSource source) {
        renderController.setShortVideoSource(source);
    }

    public void setMute(boolean mute){
        controller.setMute(mute);
    }

    /**
     * With needCamera false, startRecording no longer requires an open camera.
     */
    public void setCameraOptions(boolean needCamera,boolean needMic) {
        this.cameraRequired = needCamera;
        controller.setNeedVideoAudio(needCamera,needMic);
    }

    /**
     * Returns false and reports START_FAILED_NO_CAMERA or START_FAILED_AUDIO to the record
     * listener when a check fails. Otherwise it takes the wake lock and asks the controller to
     * start.
     */
    public boolean startRecording() {
        int result = checkStartState();
        if (result == START_SUCCESS) {
            startRecordingInternal();
        } else {
            if (recordListener != null) {
                recordListener.onError(result);
            }
            return false;
        }
        return true;
    }

    /**
     * The wake lock is released before the stop request is sent.
     */
    public void stopRecording() {
        releaseWakeLock();
        controller.requestStop();
    }

    public void setFilterStrength(float strength) {
        controller.setVolume(strength);
    }

    /**
     * With no filter, enabling beauty turns the beauty lookup on; with a filter, the filter's
     * lookup stays and the beauty lookup is turned off. Disabling beauty does more than toggle the
     * view only when no filter is set.
     */
    public void setBeautyEnabled(boolean enabled) {
        cameraView.setBeauty(enabled);
        if (enabled) {
            if (filterType == FilterType.NONE) {
                setLookupEnabled(false);
                cameraView.setBeautyLookup(true);
            } else {
                cameraView.setBeautyLookup(false);
            }
        } else {
            if (filterType == FilterType.NONE) {
                setLookupEnabled(true);
            }

        }
    }

    public void setLowBeauty(boolean low) {
        cameraView.setLowBeauty(low);
    }

    public boolean isBeautyOn() {
        return cameraView.isBeautyOn();
    }

    /**
     * Acts only when CameraManager allows a switch. The listener is told first, then the renderer
     * is asked to switch, and then the stored preview callback is installed again and the
     * brightness timer restarted.
     */
    public void switchCamera() {
        if (CameraManager.getInstance().canSwitch()) {
            if (listener != null) {
                listener.onCameraChange();
            }
            if (cameraView != null && cameraView.getRenderer() != null) {
                cameraView.getRenderer().switchCamera();
            }
            if(previewCallback!=null) {
                CameraManager.getInstance().setPreviewCallback(previewCallback);
                lastFrameTime=0;
            }

        }
    }

    public void setAdvancedBeauty(boolean enable) {
        cameraView.setIsTakeAdvancedBeauty(enable);
    }

    public CameraProxy getCamera() {
        return CameraManager.getInstance().getCamera();
    }

    public void setLookupEnabled(boolean enable) {

    }

    public void resetCamera() {
        CameraManager.getInstance().reset();
    }

    public void setMirror(boolean mirror) {
        if (cameraView != null) {
            cameraView.mirror(mirror);
        }
    }

    public boolean isCameraReady() {
        return CameraManager.getInstance().isOpened();
    }

    public boolean isAudioSupported() {
        // Audio counts as supported when the buffer size computed for the current audioConfig is
        // positive.
        return AudioCalculator.getBufferSize(audioConfig) > 0;
    }

    /**
     * Setting wakeLock to null makes later acquire and release calls do nothing; the camera is not
     * closed here.
     */
    public void release() {
        releaseWakeLock();
        wakeLock=null;
        controller.requestRelease();
    }

    /**
     * Reopens the camera only when it is closed and the surface still exists, as after pauseCamera
     * while the view stayed alive.
     */
    public void resumeCamera() {
        if (!cameraOpened) {
            if (pendingOpen) {
                openCameraOnSurface();
            }
        }
    }

    /**
     * Leaves pendingOpen untouched, so resumeCamera can reopen the camera on the same surface.
     */
    public void pauseCamera() {
        closeCamera();
    }
}
