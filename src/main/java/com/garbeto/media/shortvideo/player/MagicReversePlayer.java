/*
 * Plays a clip backwards on a Surface, with the clip's audio through an AudioTrack and an optional
 * looping background track through MediaPlayer. ReverseVideoDecoder decodes into EffectRenderer's
 * surface; onFrameAt copies each image into its own texture and holds it in pendingFrames, and
 * onKeyframeReached moves that batch into the bounded frameQueue. RenderThread takes frames from
 * that queue, paces them against the wall clock, applies the optional FrameProcessor and filter
 * timeline, and draws through FilterRenderer. One EGL context is shared by the decoder callbacks,
 * the render thread and setFilter, and glLock serialises it. The caller sets path and surface,
 * then calls prepare, start, pause or stop, and finally release5.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.FilterRenderer;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.opengl.TextureRenderer;
import com.garbeto.media.shortvideo.effect.ActiveFilter;
import com.garbeto.media.shortvideo.effect.EffectClock;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player
 */
@TargetApi(18)
public class MagicReversePlayer implements AudioDecoder.DecodeListener,
        Player, ReverseVideoDecoder.ReverseFrameListener {

    /**
     * Monitor for the timed wait in waitSyncLock, which paces the render thread between frames.
     */
    private final Object syncLock = new Object();

    // 播放状态
    private enum PlayState {
        /**
         * INIT until prepare finishes; PREPARE after prepare or stop; START from start until the
         * first keyframe callback; PLAY after that; PAUSE after pause.
         */
        INIT,
        PREPARE,
        START,
        PLAY,
        PAUSE
    }

    /**
     * One decoded image copied into its own GL texture, with its pts in microseconds; whoever
     * takes it from frameQueue must recycle or delete the texture.
     */
    private class TextureFrame {
        long ptsUs;
        int textureId;
    }

    /**
     * Set by stop and cleared by start. While set, the render loop takes no frames and
     * onReverseEnd reports no completion.
     */
    private boolean stopped = false;
    /**
     * 0 means prepare succeeded; 1 means no track, 2 the video decoder could not be created, 3 the
     * audio decoder failed. start reports any nonzero code.
     */
    private int errorCode = 0;
    private PlayState state = PlayState.INIT;

    private String sourcePath;
    private long videoDurationUs, audioDurationUs;
    private int videoWidth, videoHeight;
    private boolean hasVideoTrack, hasAudioTrack;

    private EglCore eglCore;
    private EGLSurface eglSurface;

    private ReverseVideoDecoder videoDecoder;
    private AudioDecoder audioDecoder;
    private RenderThread renderThread;
    private CompletionListener completionListener;

    private EffectRenderer surfaceOutput;
    private FilterRenderer filterRenderer;
    private TextureRenderer textureRenderer;
    private Bitmap filterBitmap;
    private final float[] texMatrix = GlBuffers.createIdentityMatrix();
    private final float[] transformMatrix = GlBuffers.createIdentityMatrix();

    private Surface surface;
    /**
     * Capacity 50: once 50 frames wait unrendered, put in onKeyframeReached blocks the decoder
     * callback until the render thread catches up.
     */
    private LinkedBlockingQueue<TextureFrame> frameQueue = new LinkedBlockingQueue<>(50);
    /**
     * Each new frame is inserted at the head. A batch that arrives with pts 100, 133 and 166 ms is
     * therefore queued as 166, 133, 100.
     */
    private LinkedList<TextureFrame> pendingFrames = new LinkedList<>();
    /** Queued after the last frame of a clip without sound. */
    private final TextureFrame endFrame = new TextureFrame();

    /**
     * Guards the shared EGL context. Each holder makes eglSurface current and makes nothing
     * current again before unlocking, so the next thread can bind it.
     */
    private ReentrantLock glLock = new ReentrantLock();

    private AudioTrack audioTrack;
    private int audioBufferSize;
    private float audioVolume = 1f;
    private float bgMusicVolume = 1f;  // 背景音乐音量
    private byte[] audioBuffer;
    /**
     * Pts of the last audio buffer written. Older buffers are dropped against it, and it feeds
     * getCurrentPosition and the audio progress.
     */
    private long audioPtsUs;
    /**
     * Wall-clock time that syncVideoFrame measures elapsed time from. The first keyframe sets it
     * to now with videoPtsBase 0; pause sets it to now with videoPtsBase set to lastVideoPts.
     */
    private long syncBaseNanos;
    private long videoPtsBase;
    private long lastVideoPts;

    private String bgMusicPath;
    private long bgMusicStartMs;
    private long bgMusicEndMs;
    private boolean hasBgMusic;
    private MediaPlayer bgMusicPlayer;

    private ProgressListener progressListener;

    private ErrorListener stateListener;
    /**
     * Set by addEffect only when the given MovingStick is also a FrameProcessor; the render thread
     * runs it on each drawn frame.
     */
    private com.garbeto.media.processor2.FrameProcessor filterEffect;
    /**
     * Created lazily on the render thread, at video size, the first time filterEffect is used.
     */
    private com.garbeto.media.video.PingPongFrameBuffer effectTexture;
    private int renderWidth, renderHeight;

    private boolean falconFilterInited;

    private FilterTimeline filterList = new FilterTimeline();
    /**
     * Set by setFilterEffectList; it turns on the per-frame timeline lookup in the render loop.
     */
    private boolean haveFilterEffectList;

    public MagicReversePlayer() {
    }

    @Override
    public synchronized void prepare() {
        LFLog.d(TAG, "Prepare");
        // Cleared here so that a prepare after a failed one can succeed.
        errorCode = 0;

        // Each track gets its own extractor so the audio and video decoders read independently; an
        // extractor with no matching track is released right away.
        MediaExtractor audioExtractor = null;
        int audioTrackIndex = -1;
        try {
            audioExtractor = MediaUtil.createExtractor(sourcePath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
            if (audioTrackIndex != -1) {
                hasAudioTrack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (audioTrackIndex == -1 && audioExtractor != null) {
            audioExtractor.release();
        }

        MediaExtractor videoExtractor = null;
        int videoTrackIndex = -1;
        try {
            videoExtractor = MediaUtil.createExtractor(sourcePath);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
            if (videoTrackIndex != -1) {
                hasVideoTrack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoTrackIndex == -1 && videoExtractor != null) {
            videoExtractor.release();
        }

        // With neither track found, prepare returns early, and start reports code 1.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            // error code: no track
            errorCode = 1;
            return;
        }

        if (hasVideoTrack) {
            MediaFormat format = videoExtractor.getTrackFormat(videoTrackIndex);
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                int rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                // A quarter-turn swaps the stored size, so 1920x1080 with rotation 90 becomes
                // 1080x1920 for the filter and texture sizes.
                if (rotation == 90 || rotation == 270) {
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
            }
            videoDurationUs = format.getLong(MediaFormat.KEY_DURATION);

            // The context is made current on the calling thread only to build the GL objects
            // below; it is released again before the decoder is handed over.
            eglCore = new EglCore();
            eglSurface = eglCore.createWindowSurface(surface);
            eglCore.makeCurrent(eglSurface);
            surfaceOutput = new EffectRenderer();
            MediaCodec decoder;
            String codecMime = format.getString(MediaFormat.KEY_MIME);
            try {
                decoder = MediaCodec.createDecoderByType(codecMime);
            } catch (IOException e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, can not init video decode MediaCodec");
                // error code: video decoder init failed
                errorCode = 2;
                videoExtractor.release();
                if (audioTrackIndex != -1) {
                    audioExtractor.release();
                }
                return;
            }
            // Decoded frames go to surfaceOutput's surface, not the screen; onFrameAt latches each
            // one from there.
            decoder.configure(format, surfaceOutput.getSurface(), null, 0);    // 解码并写入surfaceOutput

            filterRenderer = new FilterRenderer();
            filterRenderer.setInputSize(videoWidth, videoHeight);
            // A render size is applied only if setSize set both dimensions before prepare;
            // otherwise FilterRenderer keeps whatever output size it has by default.
            if (renderWidth != 0 && renderHeight != 0) {
                filterRenderer.setOutputSize(renderWidth, renderHeight);
            }
            filterRenderer.setFilterBitmap(filterBitmap);
            filterRenderer.init();
            textureRenderer = new TextureRenderer();
            // TextureRenderer reads surfaceOutput's texture, which lets onFrameAt copy each
            // latched image before the next one replaces it.
            textureRenderer.setInputTexture(surfaceOutput.getTextureId());
            textureRenderer.setSize(videoWidth, videoHeight);

            // The calling thread releases the context so the decoder callbacks and the render
            // thread can bind it under glLock.
            eglCore.makeNothingCurrent();

            videoDecoder = new ReverseVideoDecoder(videoExtractor, decoder, videoDurationUs);
            videoDecoder.setFrameListener(this);
        }

        if (hasAudioTrack) {
            MediaFormat format = audioExtractor.getTrackFormat(audioTrackIndex);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                audioDurationUs = format.getLong(MediaFormat.KEY_DURATION);
            } else {
                LFLog.e(TAG, "no audio duration!");
            }
            String codecMime = format.getString(MediaFormat.KEY_MIME);
            MediaCodec decoder;
            try {
                decoder = MediaCodec.createDecoderByType(codecMime);
                // configure is inside the try, so a format the codec rejects also ends in error
                // code 3.
                decoder.configure(format, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, can not init video decode MediaCodec");
                // error code: audio decoder init failed
                errorCode = 3;
                audioExtractor.release();
                if (videoTrackIndex != -1) {
                    videoExtractor.release();
                }
                return;
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // The track is built from the container's format; onOutputFormatChanged rebuilds it if
            // the decoder reports different values.
            setupAudioTrack(channelCount, sampleRate);

            audioDecoder = new AudioDecoder(audioExtractor, decoder);
            audioDecoder.setListener(this);
        }

        // The background track loops, and setup errors are only printed, so prepare still reaches
        // PREPARE when music setup fails.
        if (hasBgMusic) {
            LFLog.d(TAG, "prepare bg music");
            bgMusicPlayer = new MediaPlayer();
            try {
                bgMusicPlayer.setLooping(true);
                bgMusicPlayer.setDataSource(bgMusicPath);
                bgMusicPlayer.setVolume(bgMusicVolume, bgMusicVolume);
                bgMusicPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        state = PlayState.PREPARE;
    }

    @Override
    public synchronized void start() {
        LFLog.d(TAG, "Start");
        stopped = false;
        // A failed prepare is reported again on every start until prepare succeeds.
        if (errorCode != 0) {
            if (stateListener != null) {
                stateListener.onError(errorCode);
            }
            return;
        }
        // start is accepted only after prepare or stop; any other state is reported to the
        // listener as code 4.
        if (state != PlayState.PREPARE) {
            if (stateListener != null) {
                // error code: invalid state
                stateListener.onError(4);
            }
            return;
        }
        // Only video work starts here. The audio decoder, AudioTrack and music wait for the first
        // keyframe callback so that sound begins with the first batch of frames.
        if (hasVideoTrack) {
            if (videoDecoder != null) {
                videoDecoder.setFrameListener(this);
                videoDecoder.start();
            }
            // A previous render thread is told to stop, but it is not joined, before the
            // replacement starts.
            if (renderThread != null) {
                renderThread.stopRender();
            }
            renderThread = new RenderThread();
            renderThread.start();
        }
        state = PlayState.START;
    }

    @Override
    public void resume() {
    }

    /**
     * 暂停
     */
    @Override
    public synchronized void pause() {
        LFLog.d(TAG, "Pause");
        // Only a playing player can pause; in START, before the first keyframe, the call does
        // nothing.
        if (state != PlayState.PLAY) {
            return;
        }
        if (hasAudioTrack) {
            if (audioDecoder != null) {
                audioDecoder.pause();
            }
            if (audioTrack != null) {
                audioTrack.pause();
                // flush drops PCM already handed to the track, so sound queued before the pause is
                // not played.
                audioTrack.flush();
            }
        }
        if (hasVideoTrack) {
            if (videoDecoder != null) {
                videoDecoder.pause();
            }
            if (renderThread != null) {
                renderThread.pauseRender();
            }
            // syncVideoFrame then measures elapsed time from this moment and pts from the last
            // frame it handled.
            syncBaseNanos = System.nanoTime();
            videoPtsBase = lastVideoPts;
        }

        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }

        state = PlayState.PAUSE;
    }

    /**
     * 停止
     */
    @Override
    public synchronized void stop() {
        LFLog.d(TAG,"Stop");
        // Only a started, playing or paused player stops; from INIT or PREPARE the call returns at
        // once.
        if (state != PlayState.PLAY && state != PlayState.PAUSE && state != PlayState.START) {
            return;
        }
        // Set before anything is stopped, so the render loop stops taking frames and onReverseEnd
        // suppresses its completion.
        stopped = true;

        if (hasAudioTrack) {
            if (audioDecoder != null) {
                audioDecoder.stop();
            }
            if (audioTrack != null) {
                int playState = audioTrack.getState();
                if (playState == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
            }
        }
        if (hasVideoTrack) {
            if (videoDecoder != null) {
                // The listener is detached before the decoder stops, so no late onFrameAt or
                // onKeyframeReached reaches this player.
                videoDecoder.setFrameListener(null);
                videoDecoder.stop();
            }
            LFLog.d(TAG, "Decode Stop");

            // The render thread is joined before the queue is drained, so nothing else takes
            // frames or binds the context while leftover textures are deleted.
            stopRenderThread();
            LFLog.d(TAG, "Render Stop");

            drainFrameQueue();
            LFLog.d(TAG, "Frame Clear");
        }

        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.stop();
        }

        // Back to PREPARE, which is the state start accepts.
        state = PlayState.PREPARE;
    }

    /**
     * 停止，清理资源
     */
    @Override
    public synchronized void release5() {
        // After stop, state is PREPARE for any player that was prepared; release from INIT fails
        // the check below and frees nothing.
        stop();
        LFLog.d(TAG,"Release");
        if (state != PlayState.PREPARE) {
            return;
        }

        if (hasAudioTrack && audioTrack != null) {
            audioTrack.release();
        }
        if (hasVideoTrack) {
            if (eglSurface != null) {
                // A non-null eglSurface means prepare built eglCore, so both can be released here.
                eglCore.destroySurface(eglSurface);
                eglCore.release();
            }
            if (surfaceOutput != null) {
                surfaceOutput.getSurface().release();
            }
            if (textureRenderer != null) {
                textureRenderer.release();
            }
        }

        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }

        state = PlayState.INIT;
    }

    @Override
    public void seekTo(long posMs) {
    }

    /**
     * 获取当前进度
     */
    @Override
    public long getCurrentPosition() {
        // Milliseconds from the last written audio pts; with no audio track this stays 0.
        return audioPtsUs / 1000;
    }

    @Override
    public void setVolume(float volume) {
        // Kept so that an AudioTrack rebuilt by setupAudioTrack gets the same volume.
        audioVolume = volume;
        if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        stateListener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setSize(int width, int height) {
        // Kept for prepare; if the renderer already exists, the size also takes effect at once.
        this.renderWidth = width;
        this.renderHeight = height;
        if (filterRenderer != null) {
            filterRenderer.setOutputSize(renderWidth, renderHeight);
        }
    }

    @Override
    public void setPath(String path) {
        this.sourcePath = path;
    }

    @Override
    public SlowEffect getSlowEffect() {
        return null;
    }

    @Override
    public RepeatEffect getRepeatEffect() {
        return null;
    }

    @Override
    public void setRepeatEffect(RepeatEffect repeatEffect) {
    }

    @Override
    public void setSlowEffect(SlowEffect slowEffect) {
    }

    @Override
    public void addEffect(com.garbeto.media.facade.effect.MovingStick movingStick) {
        // Any other effect type is ignored, and the processor set earlier is kept.
        if (!(movingStick instanceof com.garbeto.media.processor2.FrameProcessor)) {
            return;
        }
        filterEffect = (com.garbeto.media.processor2.FrameProcessor) movingStick;
    }

    @Override
    public void setBgMusic(String musicPath, long startMs, long endMs) {
        LFLog.d(TAG, "setBgMusic bg music");
        // A null path turns music off and releases any prepared player. A non-null path only takes
        // effect at the next prepare, and startMs becomes the seek target when music starts.
        if (musicPath != null) {
            hasBgMusic = true;
            bgMusicPath = musicPath;
            bgMusicStartMs = startMs;
            bgMusicEndMs = endMs;
        } else {
            hasBgMusic = false;
            bgMusicPath = null;
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
        }
    }

    @Override
    public synchronized void setFilterEffectList(FilterTimeline filterEffectList) {
        // Replaces the timeline and turns on the per-frame lookup in the render loop.
        this.filterList = filterEffectList;
        this.haveFilterEffectList = true;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setFilter(Context context, FilterType filterType) {
        // The filter image is loaded from assets through the type's path; NONE clears it.
        if (filterType != FilterType.NONE) {
            filterBitmap = FileUtil.getImageFromAssetsFile(context, filterType.getPath());
        } else {
            filterBitmap = null;
        }

        // Once prepared, the bitmap must be set with the context current and under glLock, because
        // the render thread may be drawing at the same time.
        if (filterRenderer != null) {
            glLock.lock();
            eglCore.makeCurrent(eglSurface);
            filterRenderer.setFilterBitmap(filterBitmap);
            eglCore.makeNothingCurrent();
            glLock.unlock();
        }
    }

    @Override
    public void setMusicVolume(float volume) {
        bgMusicVolume = volume;
        if (bgMusicPlayer != null) {
            bgMusicPlayer.setVolume(bgMusicVolume, bgMusicVolume);
        }
    }

    @Override
    public FilterTimeline getFilterEffectList() {
        return filterList;
    }

    private void setupAudioTrack(int channelCount, int sampleRate) {
        // Channel counts other than 1 or 2 fall back to the mono mask.
        int channelCfg = channelCount == 1 ?
                AudioFormat.CHANNEL_OUT_MONO : (channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
        // The minimum buffer is computed for at least 44100 Hz, while the track uses the real
        // rate. A 22050 Hz stream therefore gets a buffer sized for 44100 Hz.
        int samplePerSec = sampleRate > 44100 ? sampleRate : 44100;
        audioBufferSize = AudioTrack.getMinBufferSize(samplePerSec, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
        if (audioBufferSize <= 0) {
            // The fallback is 100 ms of 16-bit PCM: 44100 * 2 channels * 2 bytes * 100 / 1000 =
            // 17640 bytes.
            audioBufferSize = samplePerSec * channelCount * 2 * 100 / 1000;
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT,
                audioBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(audioVolume, audioVolume);
    }

    /**
     * Writes in chunks of at most audioBufferSize; 40000 bytes with a 17640-byte buffer go out as
     * 17640, 17640 and 4720. If the track is stopped, chunks are skipped but offsets still
     * advance, so the loop always ends.
     */
    private void writeAudio(byte[] buffer) {
        int offset = 0;
        int size = buffer.length;
        do {
            int chunk = size > audioBufferSize ? audioBufferSize : size;
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.write(buffer, offset, chunk);
            }
            offset += chunk;
            size -= chunk;
        } while (size > 0);
    }

    /**
     * Returns true to draw the frame and false to drop it as late, after sleeping until it is due.
     * For example, with base pts 0, a frame at 1,000,000 us and 400 ms elapsed, the wait is 600
     * ms; after 1,050 ms the wait is -50 and the frame is dropped.
     */
    private boolean syncVideoFrame(long ptsUs)
            throws InterruptedException {
        // Recorded even for frames that end up dropped, so pause rebases on the last frame
        // handled.
        lastVideoPts = ptsUs;
        long deltaTime = System.nanoTime() - syncBaseNanos;
        long deltaPts = ptsUs - videoPtsBase;
        long waitTime = deltaPts - deltaTime / 1000;
        // Converted from microseconds to milliseconds with truncation. A frame that is due or late
        // by under 1 ms therefore gives 0 and is drawn without waiting.
        waitTime = waitTime / 1000;

        LFLog.d("DebugEffectEditor", "EffectDebug processVideoSyn pts: " + ptsUs + " waitTime : " + waitTime);
        // The frame at the base pts is drawn at once, whatever time has passed.
        if (deltaPts == 0) {
            return true;
        }

        if (waitTime < 0) {
            return false;
        } else if (waitTime == 0) {
            return true;
        }

        // Reached only with a positive wait, which matters because Object.wait(0) would wait with
        // no timeout.
        waitSyncLock(waitTime);
        return true;
    }

    /**
     * Only records, once, that the timeline is in use; the lookup itself happens in the render
     * loop.
     */
    private void initFalconFilterIfNeed() {
        if (haveFilterEffectList) {
            if (!falconFilterInited) {
                falconFilterInited = true;
                LFLog.d(TAG, "initFalconFilterEffectIfNeed");
            }
        }
    }

    /**
     * Needs the context current on the calling thread, as drainFrameQueue arranges.
     */
    private void deleteTexture(final int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int[] textures = { textureId } ;
        GLES20.glDeleteTextures(1, textures, 0);
    }

    private void waitSyncLock(long time) throws InterruptedException {
        synchronized (syncLock) {
            // Returns early if the monitor is notified, and throws InterruptedException when
            // stopRender interrupts the thread.
            syncLock.wait(time);
        }
    }

    private void stopRenderThread() {
        if (renderThread != null) {
            // The interrupt wakes the thread from take, from the pacing wait or from the pause
            // wait; join then waits for its loop to exit.
            renderThread.stopRender();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void drainFrameQueue() {
        // The context is bound only when frames remain; their textures are deleted, not recycled.
        if (frameQueue.size() > 0) {
            eglCore.makeCurrent(eglSurface);
            while (true) {
                TextureFrame frame = frameQueue.poll();
                if (frame == null) {
                    break;
                }
                deleteTexture(frame.textureId);
            }
            eglCore.makeNothingCurrent();
        }
    }

    /**
     * Consumer of frameQueue. It blocks while paused, otherwise takes one frame, paces it, draws
     * it if on time, and recycles its texture.
     */
    private class RenderThread extends Thread {

        /**
         * Pause flag and monitor in one. While it is true, the loop waits at the top of each pass
         * until notified or interrupted.
         */
        final AtomicBoolean waitLock = new AtomicBoolean();
        volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    synchronized (waitLock) {
                        if (waitLock.get()) {
                            try {
                                waitLock.wait();
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    // While stopped is set, the loop takes nothing and only rechecks running.
                    if (!stopped) {
                        // Default, the video rendering intercepts the texture and is processed by the filter
                        TextureFrame frame = frameQueue.take();
                        // Compared by identity: only the endFrame object queued by onReverseEnd
                        // ends the loop this way.
                        if (frame == endFrame) {
                            break;
                        }
                        long ptsUs = frame.ptsUs;
                        int textureId = frame.textureId;
                        boolean drawFrame = syncVideoFrame(ptsUs);
                        LFLog.d("DebugEffectEditor", "EffectDebug take TextureFrame textureId : " + textureId + " pts: " + ptsUs + " drawFrame: " + drawFrame);
                        // The lock is taken after the pacing wait, so sleeping never holds the
                        // context from the decoder callback.
                        glLock.lock();
                        eglCore.makeCurrent(eglSurface);
                        LFLog.d("DebugEffectEditor", "EffectDebug drawFrame is  " + drawFrame);

                        if (drawFrame) {
                            int textureFrameId = textureId;
                            // Start Effect
                            if (filterEffect != null) {
                                if (effectTexture == null) {
                                    effectTexture = new PingPongFrameBuffer(videoWidth, videoHeight, false);
                                }
                                // The processor may return a different texture, and that texture
                                // is the one the filter draws.
                                textureFrameId = filterEffect.process(effectTexture, textureId, frame.ptsUs);
                            }

                            LFLog.d("DebugEffectEditor", "EffectDebug haveFilterEffectList is  " + haveFilterEffectList);
                            if (haveFilterEffectList) {
                                initFalconFilterIfNeed();

                                // The timeline is indexed in milliseconds, so a frame at 2,500,000
                                // us is looked up at 2500. A match moves EffectClock to the
                                // filter's offset.
                                ActiveFilter filterSearchResult = filterList.findActiveFilter(frame.ptsUs / 1000);

                                if (filterSearchResult != null) {
                                    LFLog.d("DebugEffectEditor", "EffectDebug filterSearchResult != null filterSearchResult.relativePts " + filterSearchResult.offset);
                                    EffectClock.getInstance().setPosition(filterSearchResult.offset);
                                    LFLog.d("DebugEffectEditor", "EffectDebug filterSearchResult != null " + frame.ptsUs + " Filter: " + filterSearchResult.type);
                                }
                            }

                            filterRenderer.setTextureId(textureFrameId);
                            LFLog.d("DebugEffectEditor", "EffectDebug true draw textureFrame id  is  " + textureFrameId);
                            filterRenderer.draw();
                            // EGL expects nanoseconds, hence pts * 1000.
                            eglCore.setPresentationTime(eglSurface, ptsUs * 1000);
                            eglCore.swapBuffers(eglSurface);

                        } 

                        // Every taken texture is recycled, drawn or dropped, before the context is
                        // released.
                        textureRenderer.recycleTexture(textureId);
                        eglCore.makeNothingCurrent();
                        glLock.unlock();

                        // With no audio, progress comes from video pts; a frame at 3,000,000 of
                        // 6,000,000 us reports 0.5.
                        if (!hasAudioTrack && progressListener != null) {
                            double progress = (double) ptsUs / videoDurationUs;
                            progressListener.onProgress(progress);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * Only raises the flag; the loop sees it at the start of its next pass, after the current
         * frame finishes.
         */
        void pauseRender() {
            synchronized (waitLock) {
                waitLock.set(true);
            }
        }

        void stopRender() {
            // Clearing running first makes the loop exit once the interrupt wakes it.
            running = false;
            this.interrupt();
        }
    }

    @Override
    public void onFrameAt(long ptsUs) {
        // Frames that arrive before prepare has built the renderers are ignored.
        if (textureRenderer == null) {
            return;
        }

        glLock.lock();

        // take the decoded frame and copy it into its own texture
        eglCore.makeCurrent(eglSurface);
        // Latches the newest decoded image into surfaceOutput's texture, then copies it into a
        // fresh texture so the surface can take the next frame.
        surfaceOutput.updateTexImage(texMatrix);
        int textureId = textureRenderer.copyTexture(texMatrix);
        LFLog.d("DebugEffectEditor", "EffectDebug copyTexture  textureId :" + textureId + " pts: " + ptsUs);
        eglCore.makeNothingCurrent();

        glLock.unlock();

        TextureFrame frame = new TextureFrame();
        frame.ptsUs = ptsUs;
        frame.textureId = textureId;
        LFLog.d(TAG, "onVideoDecode add a textureFrame id is " + frame.textureId);

        pendingFrames.add(0, frame);
    }

    private static final String TAG = "MagicReversePlayer";
    @Override
    public void onKeyframeReached() {
        // Only the first keyframe after start starts sound and music and sets the clock base;
        // later keyframes just flush frames.
        if (state == PlayState.START) {
            if (hasAudioTrack) {
                if (audioDecoder != null) {
                    // resume() alone leaves a decoder that was never started idle
                    audioDecoder.start();
                    audioDecoder.resume();
                }
                if (audioTrack != null) {
                    audioTrack.play();
                }
            }

            if (hasBgMusic && bgMusicPlayer != null) {
                LFLog.d(TAG, "start bg music");
                bgMusicPlayer.start();
                // Seeks to bgMusicStartMs right after starting, because the looping player is
                // otherwise positioned at its beginning.
                bgMusicPlayer.seekTo((int)bgMusicStartMs);
            }

            state = PlayState.PLAY;
            // Pacing starts now, with pts measured from 0.
            syncBaseNanos = System.nanoTime();
            videoPtsBase = 0;
            audioPtsUs = 0;
        }

        // The batch moves in its reversed order; put blocks while the queue is full, which holds
        // the decoder back.
        for (TextureFrame frame : pendingFrames) {
            try {
                frameQueue.put(frame);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        pendingFrames.clear();
    }

    @Override
    public void onOutputFormatChanged(MediaFormat format) {
        // The AudioTrack is rebuilt with the decoder's real rate and channel count; stop and
        // release errors are only logged.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
        setupAudioTrack(channelCount, sampleRate);
        if (audioTrack != null) {
            try {
                audioTrack.play();
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // A buffer older than the last one written is skipped; after pts 40,000 is written, a
        // buffer at 20,000 is dropped.
        if (bufferInfo.presentationTimeUs < audioPtsUs) {
            return;
        }
        buffer.position(bufferInfo.offset);
        buffer.limit(bufferInfo.offset + bufferInfo.size);
        // The byte array is reused while buffer sizes stay the same.
        if (audioBuffer == null || audioBuffer.length != bufferInfo.size) {
            audioBuffer = new byte[bufferInfo.size];
        }
        buffer.get(audioBuffer);
        writeAudio(audioBuffer);
        audioPtsUs = bufferInfo.presentationTimeUs;
        if (progressListener != null) {
            // Progress is 1 minus the audio fraction of the video duration, so audio at 1,500,000
            // of 6,000,000 us reports 0.75.
            double progress = 1 - (double) audioPtsUs / videoDurationUs;
            progressListener.onProgress(progress);
        }
    }

    @Override
    public void onReverseEnd() {
        LFLog.d("LfMedia", "视频解码结束");
        if (!hasAudioTrack) {
            // The last frames are still queued: the end marker after them ends the render thread
            // once they are shown, and only then is the end reported.
            try {
                frameQueue.put(endFrame);
                // Joining blocks this decoder callback until the render thread has shown the
                // queued frames and exited; an interrupt returns without reporting completion.
                renderThread.join();
            } catch (InterruptedException e) {
                return;
            }
            if (!stopped && completionListener != null) {
                completionListener.onComplete();
            }
        }
    }

    @Override
    public void onDecodeFinished(boolean isAudio) {
        LFLog.d("LfMedia", "音频解码结束");
        // With an audio track, completion follows the end of audio decoding; the isAudio flag is
        // not checked.
        if (hasAudioTrack) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
        }
    }

    /**
     * Called when playback ends: after the last video frame is shown for a clip with no audio, or
     * when audio decoding finishes otherwise.
     */
    public interface CompletionListener {
        void onComplete();
    }
}
