/*
 * Plays a media file by decoding its video track through MediaCodec into an external OES texture
 * and its audio track into an AudioTrack, routing audio through SoundTouch whenever tempo, pitch
 * or rate differs from 1. Calls go prepare, start, then pause, resume or seekTo, then stop and
 * release; prepare builds one extractor and decoder per track, and start runs only the video
 * decoder. When the first video frame arrives, video is sought back to 0 and the player is marked
 * paused. The first resume after that starts audio decoding. Written PCM advances the clock in
 * playedUs and bytesPlayed, and each video frame is held back until that audio-derived clock
 * reaches its presentation time.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.Surface;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.utils.ConfigManager;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.video.AudioPlayer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

@TargetApi(16)
public class MediaSpeedPlayer {
    /**
     * Both extractors in prepare open this path, so it must be set before prepare.
     */
    public String sourcePath;

    public PlayState state;
    public int errorCode; //0=正常 1=Prepare失败,准备解码器失败 2=Prepare失败,初始化视频MediaCodec失败 3=Prepare失败,初始化音频MediaCodec失败

    public DecodeCallback playerCallback;
    public ErrorListener errorListener;

    public float tempo = 1.0f;  // 速度  默认1.0
    public float pitch = 1.0f;  // 音调  默认1.0
    public float rate = 1.0f;   // 音频采样率因子  默认1.0
    // SoundTouch object
    public SoundTouch soundTouch = null;

    public boolean hasVideo;
    /**
     * Guards surfaceTexture, frameAvailable and frameCount between the frame-available callback
     * and the GL thread that calls updateTextureId or getTransformMatrix.
     */
    public final Object frameLock = new Object();
    public SurfaceTexture surfaceTexture;
    /**
     * Set by the frame callback and cleared by updateTextureId, so updateTexImage runs only when a
     * decoded frame is waiting.
     */
    public boolean frameAvailable = false;
    public Surface surface;
    public int textureId = -1;
    /**
     * Counts frame callbacks; only the callback that raises it to 1 triggers the pause at start.
     */
    public int frameCount = 0;
    public boolean firstFrame = false; // 是否是第一帧，用于控制视频播放暂停
    public NormalVideoDecoder videoDecoder;

    /**
     * The video thread sleeps on this monitor to pace frames, and stop notifies it so a pending
     * wait ends early.
     */
    public final Object waitLock = new Object();

    /**
     * When true, the next decoded frame skips pacing; the frame callback clears the flag and wakes
     * threads waiting on this object.
     */
    public final AtomicBoolean flushPending = new AtomicBoolean(false);
    public boolean hasAudio;
    /**
     * True only while resume runs; a first frame arriving then leaves firstFrame false, so the
     * audio decoder is not started a second time.
     */
    public boolean resuming = false;

    public AudioDecoder audioDecoder;

    public AudioPlayer audioOutput;

    // Audio数据一致性保证
    public byte[] audioBuffer;
    /**
     * Held while a decoded buffer is copied into the shared audioBuffer and written, so the array
     * is not refilled mid-write.
     */
    public final ReentrantLock audioLock = new ReentrantLock();

    // PTS统计
    public long playedUs = 0;
    /**
     * Bytes handed to the AudioTrack since the last start, flush or format change; compared with
     * the playback head, it gives the amount still queued.
     */
    public volatile int bytesPlayed = 0;
    /**
     * Wall-clock origin in microseconds (nanoTime / 1000), set by the first getPositionUs call
     * after start or resume; -1 means unset.
     */
    public long startNanos = -1L;
    public int sampleRate = 0;
    public int channelCount = 0;
    /**
     * AudioTrack buffer size in bytes; it is also the largest single write and the size of the
     * SoundTouch output buffer.
     */
    public int pcmChunkSize;
    public byte[] soundTouchBuffer;
    public final Object clockLock = new Object();
    /**
     * Presentation time of the first frame paced after start or a seek to 0; later frame times are
     * measured from it, and a value of 0 or less counts as unset.
     */
    public long syncBaseUs;

    public PtsProvider ptsProvider;

    /**
     * pauseVideoToStart is called after frameLock is left, so frameLock is not held while the
     * player monitor is taken.
     */
    public SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            boolean pauseNow = false;
            synchronized (frameLock) {
                frameAvailable = true;
                frameCount++;
                // Only the first decoded frame pauses at start; firstFrame tells the next resume
                // to start the audio decoder, unless this frame arrived during resume.
                if (frameCount == 1) {
                    if (!resuming) {
                        firstFrame = true;
                    }
                    pauseNow = true;
                    LFLog.d("MediaSpeedPlayer", "FIRST FRAME");
                }
            }
            if (pauseNow) {
                pauseVideoToStart();
            }
        }
    };

    public AudioDecoder.DecodeListener audioListener = new AudioDecoder.DecodeListener() {
        @Override
        public void onOutputFormatChanged(MediaFormat mediaFormat) {
            // A new output format can change the sample rate or channel count, so the AudioTrack
            // and SoundTouch are rebuilt from the decoder's values and the byte count restarts at
            // 0.
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            initAudioTrack();
            bytesPlayed = 0;
            audioOutput.play();

            if (soundTouch != null) {
                soundTouch.clear();
                soundTouch.flushSamples();
            }
            configureSoundTouch();
            // Now creating the SoundTouch class instance.
            if (soundTouch != null) {
                soundTouch.initialize();
                soundTouch.setSpeed(tempo);
            }
        }

        @Override
        public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            audioLock.lock();
            try {
                // Limits the buffer to the valid bytes the decoder reported before copying them;
                // the array is reallocated only when the size changes, so a run of 4096-byte
                // buffers reuses one array.
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                if (audioBuffer == null || audioBuffer.length != bufferInfo.size) {
                    audioBuffer = new byte[bufferInfo.size];
                }
                buffer.get(audioBuffer);

                writeAudio(audioBuffer);
            } catch (Exception e) {
                // A failed copy or write is logged and that buffer is dropped, so the decode
                // callback keeps running.
                LFLog.d("MediaSpeedPlayer", "error");
            } finally {
                audioLock.unlock();
            }
        }

        @Override
        public void onDecodeFinished(boolean success) {
            LFLog.d("MediaSpeedPlayer", "音频解码结束");
            // 音频解码结束交给视频来判断什么时候结束，这里进行seekto到第一帧的位置
            seekAudio(0);

            // Output stays muted until the next seekTo sets the volume back to 1, so audio decoded
            // after the rewind is not heard.
            audioOutput.setVolume(0, 0);
        }
    };

    public NormalVideoDecoder.NormalFrameListener videoListener = new NormalVideoDecoder.NormalFrameListener() {
        @Override
        public void onFrame(MediaCodec.BufferInfo bufferInfo) {
            // Pacing runs inside this monitor; when a flush is pending, this one frame is not
            // paced, the flag is cleared and the waiters are woken.
            synchronized (flushPending) {
                if (!flushPending.get()) {
                    syncVideoFrame(bufferInfo);
                } else {
                    flushPending.set(false);
                    flushPending.notifyAll();
                }
            }
        }

        @Override
        public void onFinished(boolean success) {
            LFLog.d("MediaSpeedPlayer", "视频解码结束");
            finishPlayback();
        }
    };

    public MediaSpeedPlayer() {
        state = PlayState.INIT;
        ptsProvider = new PtsProvider();
        audioOutput = new AudioPlayer();
    }

    public void setPlayerCallback(DecodeCallback callback) {
        this.playerCallback = callback;
    }

    /**
     * playerCallback must be set beforehand, because every failure path calls it. A failure stores
     * errorCode (1 for track discovery, 2 for the video codec, 3 for the audio codec) and returns
     * with the state unchanged, so a later start reports the same code through errorListener. On
     * success the state becomes PREPARE.
     */
    public synchronized void prepare() {
        errorCode = 0;
        MediaExtractor audioExtractor = null;
        int audioTrackIndex = -1;
        MediaFormat audioFormat;
        MediaCodec audioDecode;
        try {
            audioExtractor = MediaUtil.createExtractor(sourcePath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
            if (audioTrackIndex != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            LFLog.d("MediaSpeedPlayer", "Get Audio Track Fail");
            releaseExtractor(audioExtractor);
            errorCode = 1;
            playerCallback.onError(errorCode);
            return;
        }
        MediaExtractor videoExtractor = null;
        int videoTrackIndex = -1;
        MediaFormat videoFormat;
        MediaCodec videoDecode;
        try {
            videoExtractor = MediaUtil.createExtractor(sourcePath);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
            if (videoTrackIndex != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            LFLog.d("MediaSpeedPlayer", "Get Video Track Fail");
            releaseExtractor(audioExtractor);
            releaseExtractor(videoExtractor);
            errorCode = 1;
            playerCallback.onError(errorCode);
            return;
        }

        // A file with neither track fails; when only one track exists, the unused extractor is
        // released and nulled below.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.d("MediaSpeedPlayer", "Prepare fail, no track");
            releaseExtractor(audioExtractor);
            releaseExtractor(videoExtractor);
            errorCode = 1;
            playerCallback.onError(errorCode);
            return;
        }

        if (videoTrackIndex == -1) {
            releaseExtractor(videoExtractor);
            videoExtractor = null;
        }
        if (audioTrackIndex == -1) {
            releaseExtractor(audioExtractor);
            audioExtractor = null;
        }

        if (hasVideo) {
            videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);
            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            // 视频解码器
            try {
                videoDecode = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                LFLog.d("MediaSpeedPlayer", "Prepare fail, can not init video decode MediaCodec");
                releaseExtractor(audioExtractor);
                releaseExtractor(videoExtractor);
                errorCode = 2;
                playerCallback.onError(errorCode);
                return;
            }
            // 把视频解码器同surfaceTexture关联在一起
            initSurface();
            // The decoder renders into the Surface that wraps the SurfaceTexture, so decoded
            // frames arrive through frameListener rather than as output bytes.
            videoDecode.configure(videoFormat, surface, null, 0);
            videoDecoder = new NormalVideoDecoder(videoExtractor, videoDecode);
            videoDecoder.setFrameListener(videoListener);
        }

        if (hasAudio) {
            audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            if (DeviceCapability.needAdtsFlag() && !audioFormat.containsKey("is-adts") &&
                    !TextUtils.isEmpty(ConfigManager.getInstance().getValue("audio-mixed")) &&
                    "1".equals(ConfigManager.getInstance().getValue("audio-mixed"))) {
                audioFormat.setInteger("is-adts", 1);
            }
            String mime = MediaUtil.getMimeTypeFor(audioFormat);
            // 音频解码器
            try {
                audioDecode = MediaCodec.createDecoderByType(mime);
                audioDecode.configure(audioFormat, null, null, 0);
            } catch (Exception e) {
                LFLog.d("MediaSpeedPlayer", "Prepare fail, can not init video decode MediaCodec");
                releaseExtractor(audioExtractor);
                errorCode = 3;
                playerCallback.onError(errorCode);
                return;
            }

            // The AudioTrack is first set up from the container format; onOutputFormatChanged may
            // rebuild it with the decoder's actual values.
            sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            initAudioTrack();

            audioDecoder = new AudioDecoder(audioExtractor, audioDecode);
            audioDecoder.setListener(audioListener);
        }

        state = PlayState.PREPARE;
        LFLog.d("MediaSpeedPlayer", "prepare");
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    /**
     * Leaves mtx untouched once the SurfaceTexture has been released.
     */
    public void getTransformMatrix(float[] mtx) {
        synchronized (frameLock) {
            if (surfaceTexture != null) {
                surfaceTexture.getTransformMatrix(mtx);
            }
        }
    }

    public PtsSource getPtsProvider() {
        return ptsProvider;
    }

    /**
     * Needs a current GL context on the calling thread. The texture is created and attached only
     * while textureId is -1; otherwise the call latches the newest frame if one was flagged and
     * returns the same id.
     */
    public int updateTextureId() {
        synchronized (frameLock) {
            if (textureId == -1) {
                textureId = createTexture(true);
                surfaceTexture.attachToGLContext(textureId);
            }
            if (frameAvailable && surfaceTexture != null) {
                frameAvailable = false;
                surfaceTexture.updateTexImage();
            }
        }
        return textureId;
    }

    //-----------------------------------------------------------------


    public synchronized void start() {
        // Clearing syncBaseUs makes the first paced frame set a new base. A stored prepare error
        // is reported first, and a call outside PREPARE reports code 4. Only the video decoder
        // starts here; audio decoding starts on the first resume after the start frame.
        syncBaseUs = -1L;
        if (errorCode != 0) {
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
            return;
        }
        if (state != PlayState.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
            return;
        }
        if (hasVideo && videoDecoder != null) {
            videoDecoder.start();
        }
        state = PlayState.PLAY;
        playedUs = 0;
        bytesPlayed = 0;
        startNanos = -1L;
        LFLog.d("MediaSpeedPlayer", "start");
    }

    public synchronized void pause() {
        if (state != PlayState.PLAY) {
            return;
        }
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.pause();
            }
            audioOutput.pause();
            // playedUs counts every byte written, so the still-queued part is subtracted before
            // flush discards it. Example: 17640 bytes written, head at 2205 stereo frames (8820
            // bytes), 44100 Hz, tempo 1 → 8820 bytes → 2205 frames → 50000 µs removed.
            playedUs -= computeLatencyUs();
            audioOutput.flush();
            bytesPlayed = 0;
            if (soundTouch != null) {
                soundTouch.clear();
            }
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.pause();
            }
        }
        state = PlayState.PAUSE;
        LFLog.d("MediaSpeedPlayer", "pause");
    }

    public synchronized void resume() {
        if (state != PlayState.PAUSE) {
            return;
        }
        // Clearing the clock origin makes getPositionUs set a new startNanos on its next call.
        bytesPlayed = 0;
        startNanos = -1L;
        if (firstFrame) {
            // 首帧暂停后的第一次恢复，重新启动音频解码
            firstFrame = false;
            resuming = true;
            if (audioDecoder != null) {
                audioDecoder.start();
            }
        }
        // After the first-frame start the audio decoder is already running, so resume is skipped
        // for it; audio output restarts in both cases.
        if (hasAudio) {
            if (audioDecoder != null && !resuming) {
                audioDecoder.resume();
            }
            audioOutput.play();
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.resume();
            }
        }
        resuming = false;
        state = PlayState.PLAY;
        LFLog.d("MediaSpeedPlayer", "resume");
    }

    /**
     * Acts only in PLAY or PAUSE. Each decoder is stopped and its listener detached, and the state
     * returns to PREPARE without rebuilding the decoders.
     */
    public synchronized void stop() {
        if (state != PlayState.PLAY && state != PlayState.PAUSE) {
            return;
        }
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.setListener(null);
            }
            audioOutput.stop();
            if (soundTouch != null) {
                soundTouch.flushSamples();
            }
        }
        if (hasVideo) {
            // Wakes a video thread blocked in waitFrame, so it is not held for the rest of a frame
            // delay during stop.
            notifyFrameWaiter();
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.setFrameListener(null);
            }
        }
        state = PlayState.PREPARE;
        LFLog.d("MediaSpeedPlayer", "stop");
    }

    /**
     * Calls stop first, then returns without releasing anything unless the state is PREPARE (for
     * example, a player still in INIT). Deleting the texture needs the GL context to be current on
     * the calling thread.
     */
    public synchronized void release() {
        stop();
        if (state != PlayState.PREPARE) {
            return;
        }
        if (hasAudio) {
            audioOutput.release();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        synchronized (frameLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
        if (textureId > 0) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
        LFLog.d("MediaSpeedPlayer", "release");
    }

    /**
     * The new tempo reaches SoundTouch at once and scales every later bytesToUs result; any tempo
     * other than 1 also switches writeAudio to the SoundTouch path.
     */
    public void setTempo(float tempo) {
        this.tempo = tempo;
        if (soundTouch != null) {
            soundTouch.setSpeed(this.tempo);
        }
    }

    /**
     * seekTime is in milliseconds, as playedUs = seekTime * 1000 shows. Acts only in PLAY or PAUSE
     * and then leaves the player in PAUSE: video seek is requested, audio waits for its seek,
     * queued audio is flushed, volume is restored after the end-of-audio mute, and the clock is
     * set to the seek point. Only a seek to 0 clears syncBaseUs.
     */
    public synchronized void seekTo(int seekTime) {
        if (state == PlayState.PLAY ||
                state == PlayState.PAUSE) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (hasVideo) {
                if (videoDecoder != null) {
                    videoDecoder.requestSeek(seekTime);
                }
            }
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.waitSeekTo(seekTime);
                }
            }
            audioOutput.pause();
            audioOutput.flush();
            audioOutput.setVolume(1, 1);
            playedUs = seekTime * 1000;
            bytesPlayed = 0;
            if (seekTime == 0) {
                syncBaseUs = -1L;
            }
            state = PlayState.PAUSE;
        }
    }

    /**
     * Called from prepare, where it creates the GL texture, so prepare needs a current GL context
     * when the file has video.
     */
    private void initSurface() {
        textureId = createTexture(true);
        surfaceTexture = new SurfaceTexture(textureId);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        int sdkInt = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Generates one texture bound to the external-OES target, which decoder output needs, when
     * isExternalTexture is true, or to GL_TEXTURE_2D otherwise; it uses linear filtering and edge
     * clamping.
     */
    public static int createTexture(boolean isExternalTexture) {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        int texTarget = GLES20.GL_TEXTURE_2D;
        if (isExternalTexture) {
            texTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(texTarget, textures[0]);
        GLES20.glTexParameterf(texTarget, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(texTarget, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(texTarget, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(texTarget, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private enum PlayState {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    /**
     * Bytes written but not yet played: the playback position is multiplied by 2 bytes per sample
     * and by channelCount to get bytes, and the difference is converted to time.
     */
    private long computeLatencyUs() {
        return bytesToUs(bytesPlayed - (audioOutput.getPlaybackPosition() * 2 * channelCount));
    }

    /**
     * Integer-divides bytes into whole frames, then scales by tempo over sampleRate. Example: 4096
     * bytes, stereo, 44100 Hz, tempo 1 → 1024 frames → 23219 µs after truncation.
     */
    private long bytesToUs(long bytes) {
        return (long) (bytes / (channelCount * 2) * 1000000L * tempo / sampleRate);
    }

    private static void releaseExtractor(MediaExtractor extractor) {
        if (extractor != null) {
            extractor.release();
        }
    }

    private void seekAudio(long time) {
        if (hasAudio && audioDecoder != null) {
            audioDecoder.directSeekTo(time);
        }
    }

    /**
     * Reached in this class only from the video decoder's finish callback; it pauses both decoders
     * and reports the end through playerCallback.onFrameAvailable.
     */
    private void finishPlayback() {
        if (hasVideo && videoDecoder != null) {
            videoDecoder.pause();
        }
        if (hasAudio && audioDecoder != null) {
            audioDecoder.pause();
        }

        playerCallback.onFrameAvailable();
    }

    /**
     * Returns startNanos plus the audio clock: while the track plays, the queued latency is
     * subtracted from playedUs; otherwise playedUs is used alone. syncVideoFrame subtracts
     * startNanos again, so only the audio part affects pacing.
     */
    public long getPositionUs() {
        synchronized (clockLock) {
            if (startNanos == -1L) {
                startNanos = System.nanoTime() / 1000L;
            }
            long position = startNanos + (audioOutput.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? playedUs - computeLatencyUs() : playedUs);
            return position;
        }
    }

    /**
     * Channel counts other than 1 or 2 fall back to mono output. When getMinBufferSize returns 0
     * or an error, the buffer is sized for 100 ms of 16-bit PCM: 44100 Hz stereo gives
     * 44100*2*2*100/1000 = 17640 bytes.
     */
    private void initAudioTrack() {
        int streamType = AudioManager.STREAM_MUSIC;
        int channelConfig;
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        pcmChunkSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (pcmChunkSize <= 0) {
            pcmChunkSize = sampleRate * channelCount * 2 * 100 / 1000;
        }
        audioOutput.init(streamType, sampleRate, channelConfig, audioFormat,
                pcmChunkSize, AudioTrack.MODE_STREAM);
        audioOutput.setVolume(1, 1);
    }

    /**
     * Builds a new SoundTouch from the current channel count, sample rate, tempo and pitch, then
     * applies the rate factor; the caller initialises it.
     */
    private void configureSoundTouch() {
        // Create SoundTouch class instance
        soundTouch = new SoundTouch(0, channelCount, sampleRate, 2, tempo, pitch);
        soundTouch.setRateFactor(rate);
    }

    /**
     * timeNow is the audio clock alone, since startNanos cancels out. Example: base 1,000,000 µs,
     * frame pts 1,100,000, timeNow 60,000 → wait 40,000 µs → sleeps 40 ms. A late frame, or a wait
     * of 8 ms or less, is not delayed.
     */
    private void syncVideoFrame(MediaCodec.BufferInfo bufferInfo) {

        long timeNow = getPositionUs() - startNanos;

        if (syncBaseUs <= 0) {
            syncBaseUs = bufferInfo.presentationTimeUs;
        }

        long waitTimeUs = bufferInfo.presentationTimeUs - syncBaseUs - timeNow;

        if (waitTimeUs < 0) return;
        if (waitTimeUs > 8000L) {
            waitFrame(waitTimeUs / 1000);
        }
    }

    /**
     * Timed wait that notifyFrameWaiter can end early; an interrupt is only logged.
     */
    private void waitFrame(long millis) {
        synchronized (waitLock) {
            try {
                waitLock.wait(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyFrameWaiter() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Called from the frame callback thread, so it takes the player monitor itself. Acts only in
     * PLAY: it requests a video seek to 0 and marks PAUSE without calling either decoder's pause.
     */
    private void pauseVideoToStart() {
        synchronized (this) {
            if (state != PlayState.PLAY) {
                return;
            }
            if (hasVideo) {
                if (videoDecoder != null) {
                    videoDecoder.requestSeek(0);
                }
            }
            state = PlayState.PAUSE;
            LFLog.d("MediaSpeedPlayer", "pauseVideoToStart");
        }
    }

    /**
     * With all three factors at 1, PCM goes straight to the AudioTrack in pcmChunkSize pieces:
     * 10000 bytes with a 4096-byte chunk are written as 4096, 4096 and 1808. An empty buffer still
     * makes one zero-length write. The counters grow only in PLAY, so audio written while paused
     * or seeking does not move the clock.
     */
    private void writeAudio(byte[] audioBuffer) {
        if (pitch == 1f && rate == 1f && tempo == 1f) {
            int remaining = audioBuffer.length;
            int offset = 0;
            do {
                int bytesToWrite = remaining > pcmChunkSize ? pcmChunkSize : remaining;
                audioOutput.write(audioBuffer, offset, bytesToWrite);
                synchronized (clockLock) {
                    if (PlayState.PLAY == state) {
                        bytesPlayed += bytesToWrite;
                        playedUs += bytesToUs(bytesToWrite);
                    }
                }
                offset += bytesToWrite;
                remaining -= bytesToWrite;
            } while (remaining > 0);
        } else {
            // Otherwise samples go through SoundTouch, and its output is drained in chunks of at
            // most pcmChunkSize bytes until it returns 0; the output count, not the input count,
            // advances the clock.
            if (soundTouch != null) {
                soundTouch.putSamples(audioBuffer);
            }
            if (soundTouchBuffer == null) {
                soundTouchBuffer = new byte[pcmChunkSize];
            }
            int recCount = soundTouch != null ? soundTouch.receiveSamples(soundTouchBuffer) : 0;
            while (recCount > 0) {
                audioOutput.write(soundTouchBuffer, 0, recCount);
                synchronized (clockLock) {
                    if (PlayState.PLAY == state) {
                        bytesPlayed += recCount;
                        playedUs += bytesToUs(recCount);
                    }
                }
                recCount = soundTouch.receiveSamples(soundTouchBuffer);
            }
        }
    }

    /**
     * Exposes the player's clock as a PtsSource and keeps the last value read in lastPts.
     */
    private class PtsProvider implements PtsSource {

        public long lastPts;

        @Override
        public long getPts() {
            lastPts = getPositionUs();
            return lastPts;
        }
    }
}
