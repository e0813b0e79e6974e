/*
 * Plays one media file by decoding its video track into an EGL window surface and its audio track
 * into an AudioTrack, and paces video frames against a clock built from the audio written so far.
 * The expected call order is setDataSource and setSurface, then prepare, startDecode and start.
 * prepare opens a separate extractor per track, builds the video decoder, texture drawer and audio
 * decoder, and sets PREPARE; start, pause, seekTo and stop then drive both decoders through the
 * shared playState field. Decoded frames arrive in onFrame on the decoder's thread, which runs
 * optional effects, crop and fit-to-view passes, swaps buffers, and on the first frame decides
 * whether to pause, seek or resume. Decoded PCM arrives in onOutputBuffer and goes through
 * writeAudio, which advances currentTimeUs, the value behind getCurrentPosition and the video
 * sync. Listener callbacks are always posted to the main looper.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.FilterRenderer;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.beauty.GlFilter;
import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.gl.TextureRenderer;
import com.garbeto.media.gl.renderer.DefaultRenderer;
import com.garbeto.media.gl.renderer.RendererInterface;
import com.garbeto.media.processor2.FrameProcessor;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.shortvideo.effect.ActiveFilter;
import com.garbeto.media.shortvideo.effect.EffectClock;
import com.garbeto.media.shortvideo.effect.FilterSpan;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.effect2.VideoInfo;
import com.garbeto.media.utils.ConfigManager;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NormalPlayer implements PlayerCallbacks {
    protected static final String TAG = "EffectNormalPlayer";

    /**
     * Reference to this player as its PlayerCallbacks, handed to stopListener.onStateChanged when
     * playback finishes.
     */
    protected PlayerCallbacks self = this;

    /**
     * Monitor for the timed wait in sleepWithLock during video sync; notifyLock, called from stop,
     * wakes that wait early.
     */
    protected final Object lock = new Object();

    /**
     * Taken by onFrame for its whole body, so one decoded frame is rendered and returned before
     * the next callback gets the lock.
     */
    private ReentrantLock frameLock = new ReentrantLock();

    /**
     * INIT after setDataSource or release; PREPARE after prepare, stop or a first frame while not
     * playing; PLAY after start; PAUSE after pause or a seek made from FINISH; FINISH when video
     * decoding ends or onFinished runs.
     */
    private PlayState playState = PlayState.INIT;

    /**
     * Reset to 0 by prepare, set to 1 when neither track can be selected and to 3 when the audio
     * codec cannot be created; posted to errorListener, also by startDecode when the state is not
     * PREPARE.
     */
    private int errorCode = 0;

    /**
     * Receives onReady after onFinished has paused everything and set FINISH.
     */
    private ReadyListener finishListener;

    private ErrorListener errorListener;

    /**
     * Receives onStateChanged(self) from onFinished, after finishListener.
     */
    private StateListener stopListener;

    /**
     * Notified through onPlay when the video decoder reports a completed seek.
     */
    private PlayListener seekListener;

    /**
     * Recreated by initAudioTrack in prepare and on every decoder output format change.
     */
    private AudioTrack audioTrack;

    private AudioDecoder audioDecoder;

    /**
     * A VideoDecoder or VideoDecoder2 chosen by useSoftwareDecoder in prepare; it delivers frames
     * to videoDecodeListener and takes each one back through queueFrame.
     */
    private PlaybackController videoDecoder;

    /**
     * Notified through onDone at the end of startDecode, not by prepare.
     */
    private DoneListener preparedListener;

    /**
     * Created by prepare only when null and released and nulled by stop, so each prepare after a
     * stop builds a new window surface from the current surface field.
     */
    private EglCore renderer;

    /**
     * While true, getCurrentPosition reports seekPosition instead of the audio position; the next
     * delivered frame or the decoder's seek completion clears it.
     */
    private boolean seeking = false;

    /**
     * Milliseconds, written by seekTo and setSeeking.
     */
    private long seekPosition = 0;

    private EGLSurface displaySurface;

    private final float[] transformMatrix = GlBuffers.createIdentityMatrix();

    /**
     * Created lazily on the first frame, while the EGL context is current; it performs the crop
     * pass and the final draw to the window.
     */
    private RendererInterface glFrameBuffer;
    /**
     * Configured in prepare with the decoded size, the render size when known, the drawer's
     * texture and a bitmap; setRenderSize keeps its output size in step.
     */
    private FilterRenderer scaler;

    /**
     * Size of the drawing area in pixels; 0 until setRenderSize is called.
     */
    private int renderWidth, renderHeight;

    private Surface surface;

    private TextureRenderer textureDrawer;

    /**
     * Once setCropRect has been called, every frame goes through the crop pass before scaling.
     */
    private boolean hasCrop;

    /**
     * Crop rectangle in pixels of the decoded texture, passed to MatrixUtils.getCropMatrix.
     */
    private int cropX, cropY, cropWidth, cropHeight;

    /**
     * Optional per-frame processor set by setEffect; its output texture replaces the decoded one
     * for later passes.
     */
    private FrameProcessor effectFilter;
    /**
     * Render target for effectFilter, allocated on first use at the texture drawer's size.
     */
    private PingPongFrameBuffer effectTexture;

    /**
     * When true, onFrame moves EffectClock relative to filterStartPts; seekTo and seekToPending
     * clear it.
     */
    private boolean haveFilterEffect;
    private FilterSpan filterEffect;
    /**
     * Microseconds; subtracted from each frame's pts to get the effect clock position.
     */
    private long filterStartPts = 0;
    /**
     * Set false for every frame rendered while haveFilterEffect is true and set true by pause.
     */
    private boolean filterEffectPlayed;

    /**
     * Render target for the crop pass, allocated on first use at the texture drawer's size and
     * dropped by stop.
     */
    private PingPongFrameBuffer filterTexture;
    /**
     * Set by the seek methods and cleared by start; while true onFrame looks up the active filter
     * in filterEffectList for each frame.
     */
    private boolean seekingEffect;
    private boolean haveFilterEffectList;
    /**
     * Released by release when present.
     */
    private GlFilter glFilter;

    /**
     * Receives onPause once, posted by stop, after which it is cleared.
     */
    private PauseListener stopCallback;

    /**
     * Microseconds (setPreviewPosition multiplies by 1000); startDecode uses it as the starting
     * clock and the first frame seeks the decoder to it, after which it is zeroed.
     */
    private long previewPosition;

    /**
     * Callbacks from AudioDecoder for format changes, decoded PCM and end of stream.
     */
    private AudioDecoder.DecodeListener audioDecodeListener = new AudioDecoder.DecodeListener() {
        @Override
        public void onOutputFormatChanged(MediaFormat newFormat) {
            // The codec's actual output format replaces the track values read in prepare, so the
            // AudioTrack and SoundTouch are rebuilt with the new rate and channel count.
            sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
            initAudioTrack();
            // The new track's playback head starts at zero, so writtenBytes must start at zero too
            // or getAudioPlayedUs would count bytes the old track held.
            writtenBytes = 0;
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
            // The old SoundTouch is drained and cleared before a new one is built for the new
            // format, then started with the current tempo.
            if (soundTouch != null) {
                soundTouch.clear();
                soundTouch.flushSamples();
            }
            initSoundTouch();
            if (soundTouch != null) {
                soundTouch.initialize();
                soundTouch.setSpeed(tempo);
            }
        }

        @Override
        public void onOutputBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // audioDecodeLock keeps a second output callback from overwriting audioChunk while
            // this one is still being written.
            audioDecodeLock.lock();
            ((Buffer) byteBuffer).position(bufferInfo.offset);
            ((Buffer) byteBuffer).limit(bufferInfo.offset + bufferInfo.size);
            // The copy array is reused while buffer sizes stay the same, e.g. a run of 4096-byte
            // outputs shares one array.
            if (audioChunk == null || audioChunk.length != bufferInfo.size)
                audioChunk = new byte[bufferInfo.size];
            byteBuffer.get(audioChunk);
            LFLog.d("DebugEffectEditor", "DebugVASync onAudioDecode mAudioChunk is " + bufferInfo.presentationTimeUs);
            writeAudio(audioChunk, bufferInfo);
            audioDecodeLock.unlock();
        }

        @Override
        public void onDecodeFinished(boolean eof) {
            LFLog.d(TAG, "音频解码结束");
            audioFinished = true;
            if (videoFinished && audioFinished) {
                LFLog.d("DebugEffectEditor", "onAudioDecodeFinished don't set playState FINISH, just set when video finish");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished();
                    }
                });
            }
        }
    };

    /**
     * Clears seeking so getCurrentPosition goes back to the audio position, then reports the
     * finished seek.
     */
    private PlaybackController.CompletionListener seekFinishListenerImpl = new PlaybackController.CompletionListener() {
        @Override
        public void onComplete() {
            seeking = false;
            LFLog.d("DebugEffectEditor", "OnSeekFinishListener callback set isSeeking " + seeking);

            // The listener is read once into a local, so the null check and the call see the same
            // object even if setSeekListener runs meanwhile.
            PlayListener listener = seekListener;
            if (listener != null) {
                listener.onPlay();
                LFLog.d("DebugEffectEditor", "OnSeekFinishListener callback " + String.valueOf(this));
            }
        }
    };

    /**
     * Per-frame rendering on the decoder's thread: every path hands the frame back through
     * queueFrame and unlocks frameLock before returning.
     */
    private PlaybackController.FrameListener videoDecodeListener = new PlaybackController.FrameListener() {
        @Override
        public void onFrame(PlaybackController.Frame textureFrame) {
            // frameLock is held for the whole callback, so every early return must unlock it first.
            frameLock.lock();
            LFLog.d("DebugEffectEditor", "onVideoDecode check isStopping :" + stopping);

            // After stop the frame is returned unrendered so the decoder can be released without a
            // pending frame.
            if (stopping) {
                LFLog.d("DebugEffectEditor", "onVideoDecode releaseTextureFrame ");
                videoDecoder.queueFrame(textureFrame);
                LFLog.d("DebugEffectEditor", "onVideoDecode unlock");
                frameLock.unlock();
                return;
            }
            // Any delivered frame ends a seek, so the reported position goes back to the audio
            // clock.
            seeking = false;

            // A seek deferred by seekTo is applied now instead of rendering this frame;
            // previewPosition is cleared so the first-frame branch does not move the decoder to
            // another position afterwards.
            if (pendingSeek) {
                pendingSeek = false;
                previewPosition = 0;
                LFLog.d("DebugEffectEditor", "onVideoDecode seekToForPenddingSeek(penddingSeekTime) penddingSeekTime is" + pendingSeekTime);
                seekToPending(pendingSeekTime);

                videoDecoder.queueFrame(textureFrame);
                frameLock.unlock();
                pendingSeekTime = 0;
                return;
            }

            // Remembered as the last decoded video timestamp in microseconds.
            lastVideoPts = textureFrame.timestampUs;
            LFLog.d("DebugEffectEditor", "DebugVASync onVideoDecode textureFrame pts is " + textureFrame.timestampUs);
            LFLog.d("DebugEffectEditor", "onVideoDecode check processVideoSyn  mPlayState is " + playState);

            // Only during playback does the thread wait for the audio clock; paused, prepared and
            // seek frames are drawn at once.
            if (playState == PlayState.PLAY) {
                processVideoSync(textureFrame);
            }
            float[] matrix = videoDecoder.getTransformMatrix();

            // This callback runs on the decoder's thread, so the EGL context is made current here
            // before any GL call and released again after the swap.
            renderer.makeCurrent(displaySurface);
            textureDrawer.bindTexture(textureFrame.type);
            textureDrawer.setTransformMatrix(matrix);
            videoPtsUs = textureFrame.timestampUs;
            // These three hold the output of the latest stage; each pass below replaces the
            // texture id, starting from the decoded texture.
            int lastTextureId = textureDrawer.getTextureId();
            int lastWidth = textureDrawer.getWidth();
            int lastHeight = textureDrawer.getHeight();
            // The effect processor renders into effectTexture using the frame time in microseconds
            // and returns the texture to use next.
            if (effectFilter != null) {
                if (effectTexture == null) {
                    effectTexture = new PingPongFrameBuffer(textureDrawer.getWidth(), textureDrawer.getHeight(), false);
                }
                lastTextureId = effectFilter.process(effectTexture, textureDrawer.getTextureId(), textureFrame.timestampUs);
            }

            // Effect clock in milliseconds from the effect start, e.g. pts 2,500,000 us with
            // filterStartPts 1,000,000 gives position 1500.
            if (haveFilterEffect) {
                LFLog.d("DebugEffectEditor", "EffectDebug haveFilterEffectForPlay pts : " + textureFrame.timestampUs + " Filter: " + filterEffect.type);
                EffectClock.getInstance().setPosition((textureFrame.timestampUs - filterStartPts) / 1000);
                filterEffectPlayed = false;
            } else if (seekingEffect || haveFilterEffectList) {
                if (filterEffectList != null) {
                    LFLog.d("DebugEffectEditor", "EffectDebug isSeekingEffect : " + seekingEffect + " haveFilterEffectList: " + haveFilterEffectList + " filterEffectList: " + filterEffectList + " pts: " + textureFrame.timestampUs);
                    ActiveFilter filterSearchResult = filterEffectList.findActiveFilter(textureFrame.timestampUs / 1000);
                    if (filterSearchResult != null) {
                        EffectClock.getInstance().setPosition(filterSearchResult.offset);
                        LFLog.d("DebugEffectEditor", "EffectDebug filterSearchResult != null " + textureFrame.timestampUs + " Filter: " + filterSearchResult.type);
                    }
                }
            }

            // Size handed to the fit-to-view matrix; it becomes the crop size when the crop pass
            // runs.
            int tempWidth = lastWidth;
            int tempHeight = lastHeight;

            if (glFrameBuffer == null) {
                glFrameBuffer = new DefaultRenderer();
                glFrameBuffer.init();
            }
            if (filterTexture == null) {
                filterTexture = new PingPongFrameBuffer(
                        textureDrawer.getWidth(),
                        textureDrawer.getHeight(), false);
            }

            // The crop matrix is built on the full texture size and the crop pass renders into
            // filterTexture; the later fit uses the crop size, so a 1080x1920 frame cropped to
            // 1080x1080 is fitted as a square.
            if (hasCrop) {
                float[] mtx = MatrixUtils.createMatrix();
                MatrixUtils.getCropMatrix(mtx, textureDrawer.getWidth(), textureDrawer.getHeight(), cropX, cropY, cropWidth, cropHeight);
                lastTextureId = glFrameBuffer.process(true, filterTexture, lastTextureId, mtx);
                tempWidth = cropWidth;
                tempHeight = cropHeight;
            }

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            float[] mtx = MatrixUtils.createMatrix();
            LFLog.d("DebugEffectEditor", "onVideoDecode TYPE_CENTERINSIDE operation tempWidth : " + tempWidth + " tempHeight: " + tempHeight + " mRenderWidth " + renderWidth + " mRenderHeight " + renderHeight);
            // scale type 2 keeps the whole frame inside the render area
            MatrixUtils.getScaleMatrix(mtx, 2, tempWidth, tempHeight, renderWidth, renderHeight);
            // Draws the last stage's texture over the whole render area with the fit matrix.
            glFrameBuffer.draw(renderWidth, renderHeight, lastTextureId, mtx);
            LFLog.d("DebugEffectEditor", "onVideoDecode true draw pts is " + textureFrame.timestampUs + " textureid is " + textureFrame.type);
            // Presentation time is given in nanoseconds, so the microsecond pts is multiplied by
            // 1000.
            renderer.setPresentationTime(displaySurface, textureFrame.timestampUs * 1000);
            renderer.swapBuffers(displaySurface);
            renderer.makeNothingCurrent();

            // frameCount counts rendered frames; start resets it only when restarting from FINISH
            // with a pending seek, which lets the first-frame branch run again.
            frameCount++;
            if (frameCount == 1) {
                LFLog.d("DebugEffectEditor", "onVideoDecode have First frame mFrameCount == 1, pts is " + textureFrame.timestampUs);
                haveOneFrame = true;
                if (videoDecoder != null) {
                    // A preview position moves the paused decoder to that time, so the shown
                    // picture is the requested frame; zeroing it here means the audio check below
                    // only sees a nonzero value when videoDecoder is null.
                    if (previewPosition != 0) {
                        LFLog.d("DebugEffectEditor", "onVideoDecode have First frame pauseSeekTo(previewPosition) previewPosition is" + previewPosition);
                        videoDecoder.pauseSeekTo(previewPosition);
                        lastVideoPts = textureFrame.timestampUs;
                        previewPosition = 0;
                    } else if (playState != PlayState.PLAY) {
                        videoDecoder.pause();
                        lastVideoPts = textureFrame.timestampUs;
                        LFLog.d("DebugEffectEditor", "onVideoDecode have First frame pause video frame pts is" + textureFrame.timestampUs);
                    }
                }
                // The audio decoder is only started once a first picture exists, and is paused at
                // once unless playback was already requested.
                if (audioDecoder != null) {
                    audioDecoder.start();
                    if (previewPosition != 0) {
                        audioDecoder.directSeekTo(textureFrame.timestampUs);
                        currentTimeUs = audioDecoder.getSampleTimeAfterSeek();
                        LFLog.d("DebugEffectEditor", "onVideoDecode previewPosition != 0 audio directSeekTo(textureFrame.pts)" + textureFrame.timestampUs);
                        previewPosition = 0;
                    }
                    if (playState != PlayState.PLAY) {
                        LFLog.d("DebugEffectEditor", "onVideoDecode  mPlayState != STATE.PLAY audio pause");
                        audioDecoder.pause();
                    }
                }
                // If start came before the first frame, both tracks are resumed here; otherwise
                // the player settles in PREPARE.
                if (playState == PlayState.PLAY) {
                    LFLog.d("DebugEffectEditor", "onVideoDecode mPlayState == STATE.PLAY mTextureProvider.resume()");
                    if (hasAudio) {
                        if (audioDecoder != null) {
                            audioDecoder.resume();
                        }
                        if (audioTrack != null) {
                            audioTrack.play();
                        }
                    }

                    if (hasVideo) {
                        if (videoDecoder != null) {
                            videoDecoder.resume();
                        }
                    }
                } else {
                    LFLog.d("DebugEffectEditor", "onVideoDecode have one frame set playState PREPARE");

                    playState = PlayState.PREPARE;
                }
            }
            LFLog.d("DebugEffectEditor", "onVideoDecode releaseTextureFrame ");
            videoDecoder.queueFrame(textureFrame);
            LFLog.d("DebugEffectEditor", "onVideoDecode unlock");
            frameLock.unlock();
        }

        @Override
        public void onEnd(boolean eof) {
            LFLog.d(TAG, "视频解码结束");
            videoFinished = true;
            if (videoFinished) {
                LFLog.d("DebugEffectEditor", "onVideoDecodeFinished set playState FINISH");

                playState = PlayState.FINISH;
                mFinishPositionMs = currentTimeUs;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished();
                    }
                });
            }
        }
    };

    /**
     * Receives SoundTouch output; sized to audioTrackMinBuffer on first use.
     */
    private byte[] soundTouchBuffer;

    /**
     * All three start at 1; when any differs writeAudio routes PCM through SoundTouch, and tempo
     * also scales every duration from pcmToDurationUs.
     */
    private float tempo = 1;
    private float pitch = 1;
    private float rate = 1;
    private SoundTouch soundTouch = null;

    /**
     * Media position in microseconds of the audio written to the track, advanced by writeAudio and
     * set by seeks, startDecode and onFinished.
     */
    private long currentTimeUs = 0;
    /**
     * Bytes written to the current AudioTrack since the last reset; compared with the playback
     * head to find how much audio is still queued.
     */
    private volatile int writtenBytes = 0;
    /**
     * Wall-clock base in microseconds from System.nanoTime; -1 means unset and getAudioClock sets
     * it on its next call.
     */
    private long clockStartUs = -1;
    /**
     * Minimum AudioTrack buffer in bytes, also the largest chunk writeAudio passes to one write
     * call.
     */
    private int audioTrackMinBuffer;
    private int sampleRate = 0;
    private int channelCount = 0;
    private String dataSource;
    private boolean hasAudio;
    private boolean hasVideo;
    private int frameCount = 0;
    private long lastVideoPts;
    /**
     * Set by the end callbacks of each decoder; onFinished resets both.
     */
    private boolean videoFinished = false;
    private boolean audioFinished = false;
    private byte[] audioChunk;
    private final ReentrantLock audioDecodeLock = new ReentrantLock();
    /**
     * Starts as an empty timeline so onFrame can search it before setFilterEffectList is called.
     */
    private FilterTimeline filterEffectList = new FilterTimeline();
    private long durationUs;
    private long videoPtsUs = 0;
    private long durationMs;

    private boolean useSoftwareDecoder = false;

    /**
     * Guards writtenBytes and currentTimeUs as a pair, so getAudioClock never sees one updated
     * without the other.
     */
    protected Object audioLock = new Object();
    /**
     * True while onFinished runs; seekTo defers seeks while it is set.
     */
    private boolean mOnFinishing;
    /**
     * Set by the first rendered frame and cleared by stop; seeks before it are deferred until a
     * frame arrives.
     */
    private boolean haveOneFrame;
    /**
     * Set by stop and cleared by start; onFrame returns frames unrendered while it is set.
     */
    private boolean stopping;
    private long mFinishPositionMs;
    private NormalPlayer mSelf = this;
    /**
     * Bitmap handed to the scaler in prepare.
     */
    private Bitmap base64ToBitmap;
    /**
     * A seek recorded by seekTo to be applied by the next frame in onFrame; pendingSeekTime is in
     * milliseconds.
     */
    private boolean pendingSeek;
    private long pendingSeekTime;

    /**
     * Opens the source, picks tracks and builds decoders and GL objects; the result is PREPARE, or
     * an error posted with the state left unchanged.
     */
    public synchronized void prepare() {
        LFLog.d("DebugEffectEditor", "Prepare call: " + this);
        errorCode = 0;
        hasAudio = false;
        hasVideo = false;

        // a separate extractor is opened for each track
        MediaExtractor audioExtractor = null;
        // Audio and video each get their own extractor; an extractor is kept only when its track
        // was selected, and it then belongs to the decoder built below.
        int audioTrackIndex;
        try {
            audioExtractor = MediaUtil.createExtractor(dataSource);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
            if (audioTrackIndex != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            audioTrackIndex = -1;
            e.printStackTrace();
        }
        if (audioTrackIndex == -1 && audioExtractor != null) {
            audioExtractor.release();
        }

        MediaExtractor videoExtractor = null;
        int videoTrackIndex;
        try {
            videoExtractor = MediaUtil.createExtractor(dataSource);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
            if (videoTrackIndex != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            videoTrackIndex = -1;
            e.printStackTrace();
        }
        if (videoTrackIndex == -1 && videoExtractor != null) {
            videoExtractor.release();
        }

        // With no usable track errorCode becomes 1, the error is posted and the state stays as it
        // was.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            errorCode = 1;
            if (errorListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(errorCode);
                    }
                });
            }
            return;
        }

        if (hasVideo) {
            // For 90 or 270 degree rotation width and height are swapped, so a 1920x1080 stream
            // tagged 90 degrees is handled as 1080x1920.
            MediaFormat trackFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            int width = trackFormat.getInteger("width");
            int height = trackFormat.getInteger("height");
            if (trackFormat.containsKey("rotation-degrees")) {
                int rotation = trackFormat.getInteger("rotation-degrees");
                if (rotation == 90 || rotation == 270) {
                    width = trackFormat.getInteger("height");
                    height = trackFormat.getInteger("width");
                }
            }
            // VideoInfo supplies the duration in milliseconds and the track format the duration in
            // microseconds; a failure is only logged and a null videoInfo is still passed to
            // setSource.
            VideoInfo videoInfo = null;
            try {
                videoInfo = new VideoInfo(dataSource, false);
                durationMs = videoInfo.getDuration();
                durationUs = trackFormat.getLong("durationUs");
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
            // The EGL core and window surface are created once and kept across later prepare
            // calls until stop releases them.
            if (renderer == null) {
                renderer = new EglCore();
                LFLog.d(TAG, "mSurface is null:" + (surface == null));
                displaySurface = renderer.createWindowSurface(surface);
            }
            // The EGL context stays current on this thread while the decoder, texture drawer and
            // scaler create their GL objects, and is released after the scaler is set up.
            renderer.makeCurrent(displaySurface);
            videoDecoder = !useSoftwareDecoder
                    ? new VideoDecoder(renderer, displaySurface, videoExtractor)
                    : new VideoDecoder2(renderer, displaySurface, videoExtractor);
            videoDecoder.setErrorListener(errorListener);
            videoDecoder.createRenderer(width, height);
            videoDecoder.setSource(videoInfo, trackFormat);
            // The drawer gets true for the hardware decoder path and false for the software one.
            textureDrawer = useSoftwareDecoder ? new TextureRenderer(false) : new TextureRenderer(true);
            textureDrawer.setSize(width, height);
            textureDrawer.init();
            scaler = new FilterRenderer();
            scaler.setInputSize(width, height);
            // The output size is only set when a render size is already known; setRenderSize sets
            // it later otherwise.
            if (renderWidth != 0 && renderHeight != 0) {
                scaler.setOutputSize(renderWidth, renderHeight);
            }
            scaler.setTextureId(textureDrawer.getTextureId());
            scaler.setBitmap(base64ToBitmap);
            scaler.init();
            renderer.makeNothingCurrent();
            // Listeners are attached last, after all GL objects they use exist.
            videoDecoder.setCompletionListener(seekFinishListenerImpl);
            videoDecoder.setListener(videoDecodeListener);
        }

        if (hasAudio) {
            MediaFormat trackFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            // The audio duration is only checked for presence; a missing one is logged.
            if (trackFormat.containsKey("durationUs")) {
                trackFormat.getLong("durationUs");
            } else {
                LFLog.e(TAG, "no audio duration!");
            }
            // The is-adts flag is added only when the device needs it, the format lacks it and the
            // config value for audio-mixed is "1".
            if (DeviceCapability.needAdtsFlag() && !trackFormat.containsKey("is-adts")
                    && !TextUtils.isEmpty(ConfigManager.getInstance().getValue("audio-mixed"))
                    && "1".equals(ConfigManager.getInstance().getValue("audio-mixed"))) {
                trackFormat.setInteger("is-adts", 1);
            }
            String mime = trackFormat.getString("mime");
            MediaCodec codec = null;
            // On codec failure the codec and audio extractor are released, errorCode becomes 3 and
            // prepare returns without setting PREPARE, though the video objects built above
            // remain.
            try {
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(trackFormat, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (codec != null) {
                    codec.release();
                }
                audioExtractor.release();
                LFLog.d(TAG, "Prepare fail, can not init video decode MediaCodec");
                errorCode = 3;
                if (errorListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            errorListener.onError(errorCode);
                        }
                    });
                }
                return;
            }
            // Initial rate and channels from the track; onOutputFormatChanged replaces them if the
            // codec reports a different format.
            sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            initAudioTrack();
            audioDecoder = new AudioDecoder(audioExtractor, codec);
            audioDecoder.setListener(audioDecodeListener);
        }
        LFLog.d("DebugEffectEditor", "prepare set playState PREPARE");
        // PREPARE is set even when only one of the two tracks exists.
        playState = PlayState.PREPARE;
    }

    /**
     * Returns clockStartUs plus the position of audio actually heard: currentTimeUs minus what is
     * still queued while the track plays. E.g. currentTimeUs 2,000,000 with 200,000 us queued
     * gives clockStartUs + 1,800,000; paused, the full 2,000,000 is used.
     */
    public long getAudioClock() {
        synchronized (audioLock) {
            if (clockStartUs == -1) {
                clockStartUs = (System.nanoTime() / 1000L);
            }
            long currentTimeUs = this.currentTimeUs;
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                currentTimeUs -= getAudioPlayedUs();
            }
            return currentTimeUs + clockStartUs;
        }
    }

    /**
     * Changes only the AudioTrack gain. The tempo field used by writeAudio and soundTouch is not
     * changed.
     */
    public void setVolume(float volume) {
        // The same gain is applied to both channels; a failure is only logged.
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(volume, volume);
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Stored for the final draw in onFrame and forwarded to the scaler once it exists, so it can
     * be called before or after prepare.
     */
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        if (scaler != null) {
            scaler.setOutputSize(renderWidth, renderHeight);
        }
    }

    public void setCropRect(int x, int y, int width, int height) {
        hasCrop = true;
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    /**
     * Milliseconds in, microseconds stored, e.g. 1500 becomes 1,500,000.
     */
    public void setPreviewPosition(long position) {
        previewPosition = position * 1000;
    }

    /**
     * Read when prepare creates the window surface; a later change takes effect only after stop
     * has released the renderer and prepare runs again.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Anything other than a FrameProcessor is ignored and the previous effect stays.
     */
    public void setEffect(MovingStick effect) {
        if (!(effect instanceof FrameProcessor)) {
            return;
        }
        effectFilter = (FrameProcessor) effect;
    }

    /**
     * Replaces the timeline and turns on per-frame lookup, so onFrame sets the effect clock from
     * it for every later frame.
     */
    public synchronized void setFilterEffectList(FilterTimeline filterEffectList) {
        LFLog.d("DebugEffectEditor", "EffectDebug setFilterEffectList");
        filterEffectList.logFilters();
        this.filterEffectList = filterEffectList;
        haveFilterEffectList = true;
    }

    @Override
    public void setFinishListener(ReadyListener listener) {
        finishListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setStopListener(StateListener listener) {
        stopListener = listener;
    }

    @Override
    public void setPreparedListener(DoneListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setSeekListener(PlayListener listener) {
        seekListener = listener;
    }

    /**
     * Puts the player back in INIT; prepare opens this path for both extractors and VideoInfo.
     */
    public void setDataSource(String path) {
        playState = PlayState.INIT;
        dataSource = path;
    }

    /**
     * Read only in prepare, so it must be set before that call.
     */
    public void setUseSoftwareDecoder(boolean useSoftwareDecoder) {
        this.useSoftwareDecoder = useSoftwareDecoder;
    }

    /**
     * Returns milliseconds: seekPosition during a seek, the stored finish position in FINISH, else
     * currentTimeUs / 1000, e.g. 3,456,789 us gives 3456.
     */
    @Override
    public long getCurrentPosition() {
        if (seeking) {
            long seekPositionMs = seekPosition;
            LFLog.d("DebugEffectEditor", "getCurrentPosition when Seeking return tmpPositionForSeek " + seekPositionMs);

            return seekPositionMs;
        }
        long currentTimeUs = this.currentTimeUs / 1000;
        if (playState == PlayState.FINISH) {
            currentTimeUs = (mFinishPositionMs / 1000);
        }
        LFLog.d("DebugEffectEditor", "getCurrentPosition return " + currentTimeUs);
        return currentTimeUs;
    }

    public synchronized void seekTo(long positionMs) {
        LFLog.d(TAG, "seekTo " + positionMs);
        LFLog.d("DebugEffectEditor", "seekTo onFinishing = " + mOnFinishing + " haveOneFrame = " + haveOneFrame + " isPenddingSeek =  " + pendingSeek + " mPlayState = " + playState);
        // Before the first frame, during onFinished or while another seek waits, only the target
        // is stored (the last call wins) and video is resumed so a frame arrives and onFrame
        // applies it.
        if (mOnFinishing || !haveOneFrame || pendingSeek) {
            pendingSeek = true;
            pendingSeekTime = positionMs;
            if (videoDecoder != null) {
                LFLog.d("DebugEffectEditor", "seekTo just return call provider resume");
                videoDecoder.resume();
            }
            LFLog.d("DebugEffectEditor", "seekTo just return  because onFinishing = " + mOnFinishing + " haveOneFrame = " + haveOneFrame + " isPenddingSeek =  " + pendingSeek);
            return;
        }

        long positionUs = positionMs * 1000;

        // Seek effects: the next frames take their effect clock from the timeline instead of
        // filterStartPts.
        seekingEffect = true;
        haveFilterEffect = false;
        // During playback the decoders are not moved; only the seeking flag is cleared.
        if (playState == PlayState.PLAY) {
            seeking = false;
            LFLog.d("DebugEffectEditor", "seekTo just return  because mPlayState == STATE.PLAY");
            return;
        } else {
            // While paused, the reported position jumps to the target at once, and both decoders
            // are moved to it in microseconds.
            seeking = true;
            seekPosition = positionMs;
            if (hasVideo && videoDecoder != null) {
                LFLog.d("DebugEffectEditor", "seekTo  video handlePauseSeek " + positionUs + " " + this);
                videoDecoder.requestPauseSeek(positionUs);
            }
            if (hasAudio && audioDecoder != null) {
                LFLog.d("DebugEffectEditor", "seekTo audio directSeekTo " + positionUs + " " + this);
                audioDecoder.directSeekTo(positionUs);
            }
            // Clock reset: nothing is counted as queued, the audio position becomes the target and
            // the wall-clock base restarts now.
            writtenBytes = 0;
            syncBasePts = -1;
            currentTimeUs = positionUs;
            clockStartUs = System.nanoTime() / 1000L;
            // Leaving FINISH for PAUSE matters because start rewinds to 0 only from FINISH; this
            // way start resumes from the seek target.
            if (playState == PlayState.FINISH) {
                LFLog.d("DebugEffectEditor", "seekTo set playState PAUSE");
                playState = PlayState.PAUSE;
            }
        }
    }

    /**
     * Called from onFrame with frameLock held. It moves the decoders' start points instead of
     * seeking the running decoders, and applies the same clock reset as seekTo.
     */
    public synchronized void seekToPending(long positionMs) {
        LFLog.d(TAG, "seekTo " + positionMs);

        long positionUs = positionMs * 1000;

        seekingEffect = true;
        haveFilterEffect = false;

        if (hasVideo && videoDecoder != null) {
            LFLog.d("DebugEffectEditor", "seekToForPenddingSeek video pauseSeekTo " + positionUs);
            // The decoders are moved with their pending-seek calls instead of the direct seeks
            // seekTo uses.
            videoDecoder.pauseSeekTo(positionUs);
        }
        if (hasAudio && audioDecoder != null) {
            LFLog.d("DebugEffectEditor", "seekToForPenddingSeek audio penddingSeekTo " + positionUs);
            audioDecoder.pendingSeekTo(positionUs);
        }
        // Same clock reset as seekTo, so audio position and sync restart at the target.
        writtenBytes = 0;
        syncBasePts = -1;
        currentTimeUs = positionUs;
        clockStartUs = System.nanoTime() / 1000L;
        if (playState == PlayState.FINISH) {
            LFLog.d("DebugEffectEditor", "penddingSeekTo set playState PAUSE");
            playState = PlayState.PAUSE;
        }
    }


    /**
     * Valid only in PREPARE; otherwise the current errorCode, which may be 0, is posted and
     * nothing starts.
     */
    public synchronized void startDecode() {
        LFLog.d(TAG, "startDecode");

        if (playState != PlayState.PREPARE) {
            if (errorListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(errorCode);
                    }
                });
            }
            return;
        }

        if (hasVideo && videoDecoder != null) {
            // Only the video decoder is started here; the audio decoder is started by the first
            // frame in onFrame.
            videoDecoder.start();
            videoDecoder.waitForDecodeLoop();
        }

        // The clock starts at the preview position when one is set, else at 0, and clockStartUs is
        // left for getAudioClock to set.
        if (previewPosition != 0) {
            currentTimeUs = previewPosition;
        } else {
            currentTimeUs = 0;
        }
        writtenBytes = 0;
        clockStartUs = -1;

        if (preparedListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    preparedListener.onDone();
                }
            });
        }
    }

    /**
     * Only changes what getCurrentPosition reports; the decoders are not moved and the next frame
     * or seek completion clears it.
     */
    public void setSeeking(long positionMs) {
        LFLog.d("DebugEffectEditor", "setSeeking  " + positionMs);
        seekPosition = positionMs;
        seeking = true;
    }

    /**
     * Ignored in PAUSE, FINISH and PREPARE, so a player that was never started cannot be paused.
     */
    public synchronized void pause() {
        LFLog.d(TAG, "Pause state is " + playState);
        if (playState == PlayState.PAUSE
                || playState == PlayState.FINISH
                || playState == PlayState.PREPARE) {
            return;
        }
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.pause();
            }
            // Queued PCM is flushed, so writtenBytes is zeroed to match the now empty track.
            if (audioTrack != null) {
                audioTrack.pause();
                writtenBytes = 0;
                audioTrack.flush();
            }
            if (soundTouch != null) {
                soundTouch.clear();
            }
        }
        if (hasVideo && videoDecoder != null) {
            videoDecoder.pause();
        }
        LFLog.d("DebugEffectEditor", "pause set playState PAUSE");
        playState = PlayState.PAUSE;
        filterEffectPlayed = true;
    }

    /**
     * Clears seek effects and the stopping flag; from FINISH both decoders are rewound to 0 first.
     */
    public synchronized void start() {
        seekingEffect = false;
        stopping = false;
        LFLog.d("DebugEffectEditor", "start call: " + this);
        if (playState == PlayState.PLAY) {
            return;
        } else if (playState == PlayState.FINISH) {
            LFLog.d("DebugEffectEditor", "start call mPlayState == STATE.FINISH seek to 0 " + this);
            if (videoDecoder != null) {
                videoDecoder.seekTo(0);
            }
            if (audioDecoder != null) {
                audioDecoder.directSeekTo(0);
            }

            // With a pending seek after finishing, the first-frame logic is made to run again for
            // the next rendered frame.
            if (pendingSeek) {
                frameCount = 0;
                haveOneFrame = false;
            }
        }
        // The wall-clock base is left unset so getAudioClock starts it on the first sync.
        writtenBytes = 0;
        clockStartUs = -1;
        // PLAY is set before the decoders resume: the first frame's branch, on the decode thread,
        // pauses audio unless it reads PLAY, so a start racing it either is read there or resumes
        // audio after that pause.
        LFLog.d("DebugEffectEditor", "start set playState START");
        playState = PlayState.PLAY;
        // While a seek is pending audio is not resumed here.
        if (!pendingSeek && hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.resume();
            }
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    LFLog.d("DebugEffectEditor", "mAudioTrack.play() error:" + e.getMessage());
                }
            }
        }

        if (hasVideo && videoDecoder != null) {
            videoDecoder.resume();
        }
    }

    /**
     * Sets stopping first so onFrame returns frames unrendered, wakes a sync wait, then releases
     * the video decoder and the EGL objects.
     */
    public synchronized void stop() {
        LFLog.d("DebugEffectEditor", TAG + " Stop player is " + this);
        stopping = true;

        if (hasVideo) {
            notifyLock();
            if (videoDecoder != null) {
                videoDecoder.release();
                videoDecoder.setListener(null);
                // The renderer and surface are destroyed and nulled, so the next prepare creates
                // them again from the current surface.
                if (displaySurface != null) {
                    renderer.destroySurface(displaySurface);
                    renderer.release();
                    renderer = null;
                    displaySurface = null;
                    LFLog.d("DebugEffectEditor", "Stop mDisplaySurface is " + displaySurface);
                }
            }

        }
        // The audio decoder is stopped and dropped; the AudioTrack is only stopped, and release
        // frees it.
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder = null;
            }
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                try {
                    audioTrack.stop();
                } catch (IllegalStateException e) {
                    LFLog.e(TAG, "mAudioTrack.stop() error:" + e.getMessage());
                }
            }
            if (soundTouch != null) {
                soundTouch.flushSamples();
                soundTouch = null;
            }
        }
        if (effectFilter != null) {
            effectFilter.release();
        }

        // Deferred seeks and the first-frame state are cleared, and the render targets are dropped
        // so the next frames allocate them at the new size.
        haveOneFrame = false;
        pendingSeek = false;
        pendingSeekTime = 0;

        effectTexture = null;
        filterTexture = null;

        previewPosition = 0;

        LFLog.d("DebugEffectEditor", "stop set playState PREPARE");
        // stop leaves PREPARE, so a new prepare and startDecode are expected before playing again.
        playState = PlayState.PREPARE;

        if (stopCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LFLog.d("DebugEffectEditor", "Stop callback player is " + this);
                    stopCallback.onPause();
                    stopCallback = null;
                }
            });
        }
        LFLog.d("DebugEffectEditor", "Stop finish player is " + this);
    }

    /**
     * Calls stop, which sets PREPARE, then frees the AudioTrack and the GL helpers and sets INIT.
     */
    public synchronized void release() {
        stop();
        LFLog.d("DebugEffectEditor", TAG + " Release " + this);
        if (playState != PlayState.PREPARE) {
            return;
        }
        if (hasAudio && audioTrack != null) {
            audioTrack.release();
        }
        if (hasVideo) {
            if (displaySurface != null) {
                renderer.destroySurface(displaySurface);
                renderer.release();
            }
            if (glFilter != null) {
                glFilter.release();
            }
            if (textureDrawer != null) {
                textureDrawer.release();
            }
            if (glFrameBuffer != null) {
                glFrameBuffer.release();
            }
        }
        LFLog.d("DebugEffectEditor", "release set playState INIT");

        playState = PlayState.INIT;

        LFLog.d("DebugEffectEditor", "Release finish " + this);
    }

    /**
     * Taken from the first frame synced after a reset; seeks and onFinished set it back to -1.
     */
    private long syncBasePts;

    // Holds the video frame back until the audio clock catches up with it.
    private void processVideoSync(PlaybackController.Frame textureFrame) {
        LFLog.d("DebugEffectEditor", "processVideoSyn video pts is " + textureFrame.timestampUs);
        long currentAudioPtsUs = getAudioClock() - clockStartUs;
        LFLog.d("DebugEffectEditor", "processVideoSyn mCurrentTimeUs : " + currentTimeUs);

        if (syncBasePts <= 0) {
            syncBasePts = textureFrame.timestampUs;
        }

        long currentVideoPtsSmallUs = textureFrame.timestampUs;
        LFLog.d(TAG,
                String.valueOf(currentAudioPtsUs) + " " +
                        String.valueOf(currentVideoPtsSmallUs) + " " +
                        String.valueOf(currentAudioPtsUs) + " " +
                        String.valueOf(clockStartUs) + " " +
                        String.valueOf(syncBasePts));
        long videoWaitUs = (currentVideoPtsSmallUs - currentAudioPtsUs);
        long currentAudioPtsSmallUs = currentAudioPtsUs;
        LFLog.d("DebugEffectEditor", "processVideoSyn currentVideoPtsSmallUs: " + currentVideoPtsSmallUs + " currentAudioPtsSmallUs: " + currentAudioPtsSmallUs);
        // A frame already behind the audio is drawn at once.
        if (videoWaitUs < 0) {
            return;
        }
        // Waits over 10 ms are slept in milliseconds, e.g. video 2,040,000 us against audio
        // 2,000,000 us waits 40 ms; smaller gaps are drawn at once.
        if (videoWaitUs > 10000) {
            sleepWithLock(videoWaitUs / 1000);
            LFLog.d("DebugEffectEditor", "processVideoSyn videoWait " + videoWaitUs);
        }
    }

    private void writeAudio(byte[] audioData, MediaCodec.BufferInfo bi) {
        // Any non-unity tempo, pitch or rate sends the audio through soundTouch. Its output is
        // drained into soundTouchBuffer, which is sized to the AudioTrack minimum buffer on first
        // use.
        if (pitch != 1.0f || rate != 1.0f || tempo != 1.0f) {
            if (soundTouch != null)
                soundTouch.putSamples(audioData);
            if (soundTouchBuffer == null)
                soundTouchBuffer = new byte[audioTrackMinBuffer];
            if (soundTouch != null) {
                int currentSize = soundTouch.receiveSamples(soundTouchBuffer);
                while (currentSize > 0) {
                    if (audioTrack != null) {
                        audioTrack.write(soundTouchBuffer, 0, currentSize);
                        synchronized (audioLock) {
                            writtenBytes += currentSize;
                            currentTimeUs = currentTimeUs + pcmToDurationUs(currentSize);
                        }
                    }
                    currentSize = soundTouch.receiveSamples(soundTouchBuffer);
                }
            }
        } else {
            // Without SoundTouch, data is written in chunks of at most audioTrackMinBuffer bytes,
            // e.g. 8192 bytes with a 3528-byte minimum go out as 3528, 3528 and 1136.
            final int baseSize = audioTrackMinBuffer;
            int leftSize = audioData.length;
            int currentSize;
            int offset = 0;
            do {
                if (leftSize > baseSize) {
                    currentSize = baseSize;
                    LFLog.d("DebugEffectEditor", "DebugVASync writePcmToAudioTrack  currentSize = mAudioTrackMinBuffer is" + baseSize);

                } else {
                    currentSize = leftSize;
                    LFLog.d("DebugEffectEditor", "DebugVASync writePcmToAudioTrack  currentSize = leftSize is" + currentSize);
                }
                // A stopped or missing track skips the write but the offset still advances, so the
                // loop always ends.
                if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(audioData, offset, currentSize);
                    LFLog.d("DebugEffectEditor", "DebugVASync writePcmToAudioTrack  write audioData.length:" + audioData.length);
                    synchronized (audioLock) {
                        writtenBytes += currentSize;
                        currentTimeUs = currentTimeUs + pcmToDurationUs(currentSize);
                        // The position is raised to the buffer's pts when the source skips ahead;
                        // it is never lowered here.
                        if (currentTimeUs < bi.presentationTimeUs) {
                            currentTimeUs = bi.presentationTimeUs;
                            LFLog.d("DebugEffectEditor", "DebugVASync writePcmToAudioTrack  mCurrentTimeUs < bi.presentationTimeUs mCurrentTimeUs = bi.presentationTimeUs is" + currentTimeUs);
                        }
                        LFLog.d("DebugEffectEditor", "DebugVASync writePcmToAudioTrack  set mCurrentTimeUs :" + currentTimeUs + " pcmBufferSizeToDurationUs:  " + pcmToDurationUs(currentSize));
                    }
                }
                offset += currentSize;
                leftSize -= currentSize;
            } while (leftSize > 0);
        }
    }

    // 16-bit PCM: two bytes per sample and channel
    private long pcmToDurationUs(long pcmSize) {
        // Whole frames first (integer division drops a partial frame), then scaled by tempo, e.g.
        // 4096 bytes stereo at 44100 Hz: 1024 frames * 1,000,000 / 44100 = 23219 us.
        return (long) (pcmSize / (channelCount * 2) * 1000000L * tempo / sampleRate);
    }

    /**
     * Waits up to ms milliseconds on lock; notifyLock ends the wait early and an interrupt is only
     * logged.
     */
    private void sleepWithLock(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the duration still queued in the track: written bytes minus the playback head in
     * frames times 2 bytes times channels. E.g. 88200 written, head 17640 stereo frames, leaves
     * 17640 frames, 400,000 us at 44.1 kHz.
     */
    private long getAudioPlayedUs() {
        int writeTrack = writtenBytes;
        int headTrack = audioTrack.getPlaybackHeadPosition() * 2 * channelCount;
        writeTrack -= headTrack;
        return pcmToDurationUs(writeTrack);
    }

    /**
     * Uses the current channelCount, sampleRate, tempo, pitch and rate, so it must run after those
     * are set.
     */
    private void initSoundTouch() {
        soundTouch = new SoundTouch(
                0,
                channelCount,
                sampleRate,
                2, tempo, pitch);
        soundTouch.setRateFactor(rate);
    }

    private void initAudioTrack() {
        // One channel maps to mono, two to stereo, and any other count falls back to mono.
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : (channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);

        audioTrackMinBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // E.g. 44100 Hz stereo gives 44100 * 2 * 2 * 100 / 1000 = 17640 bytes.
        if (audioTrackMinBuffer <= 0) {
            // fall back to 100 ms of 16-bit PCM
            audioTrackMinBuffer = sampleRate * channelCount * 2 * 100 / 1000;

        }

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                audioTrackMinBuffer,
                AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(1f, 1f);
    }

    private void notifyLock() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }


    /**
     * Runs on the main looper after either decoder ends: pauses both sides, flushes queued audio,
     * sets FINISH, resets the clock and end flags, then posts finishListener and stopListener.
     */
    private synchronized void onFinished() {
        LFLog.d("DebugEffectEditor", "onFinished call this is " + this);
        mOnFinishing = true;

        if (audioDecoder != null) {
            audioDecoder.pause();
            audioFinished = true;
        }
        // The track is paused and flushed only when initialized; a pause failure is logged and the
        // flush still runs.
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                audioTrack.pause();
            } catch (IllegalStateException e) {
                LFLog.d("DebugEffectEditor", "mAudioTrack.pause exception:" + e.getMessage());
            }
            audioTrack.flush();
        }
        if (videoDecoder != null) {
            videoDecoder.pause();
            videoFinished = true;
        }
        LFLog.d("DebugEffectEditor", "onFinished set playState FINISH");

        playState = PlayState.FINISH;

        syncBasePts = -1;
        // The clock restarts at 0, while getCurrentPosition in FINISH still reports the position
        // stored by onEnd.
        currentTimeUs = 0;
        writtenBytes = 0;
        clockStartUs = -1;
        videoFinished = false;
        audioFinished = false;

        if (finishListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finishListener.onReady();
                }
            });
        }
        if (stopListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopListener.onStateChanged(self);
                }
            });
        }

        mOnFinishing = false;
        LFLog.d("DebugEffectEditor", "onFinished finish");
    }
}
