/*
 * Plays one media file by decoding its video track onto an OpenGL window surface and its audio
 * track into an AudioTrack, with an optional looping background MediaPlayer. setPath and
 * setSurface must come before prepare(), which builds the chain video decoder → EffectRenderer
 * input surface → TextureRenderer → optional frame processor → FilterRenderer with a lookup image.
 * After start(), the decoder callbacks write PCM and render frames. Frames are paced against a
 * wall clock anchored by baseNanoTime and basePtsUs, or against the audio clock when the speed is
 * changed, while slow and repeat effects remap timestamps. The end of audio, or of video when
 * there is no audio, rewinds everything so playback loops; stop() pauses, release5() returns to
 * PREPARE and pause() frees resources back to INIT.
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
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.EGLSurface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.FilterRenderer;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.TextureRenderer;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.utils.ConfigManager;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MagicNormalPlayer implements Player {
    private static final String TAG = "MagicNormalPlayer";

    /**
     * Set by prepare from whether each extractor yields a track; every later step checks these
     * before touching the matching decoder or output.
     */
    private boolean hasVideo;
    private boolean hasAudio;
    /**
     * Set by setBgMusic; prepare builds bgMusicPlayer only when this is true.
     */
    private boolean hasBgMusic;

    private String videoPath;
    /**
     * Stream length in microseconds: taken from the video track format, else from the file
     * metadata (milliseconds times 1000), or from the audio track when there is no video. Progress
     * values divide by it, and effect start points are percentages of it.
     */
    private long durationUs;

    /**
     * Set by addEffect; when present, each frame's texture passes through it before the final
     * draw.
     */
    private com.garbeto.media.processor2.FrameProcessor frameProcessor;
    private com.garbeto.media.video.PingPongFrameBuffer filterInput;


    /**
     * Must be set with setSurface before prepare, which creates the EGL window surface on it.
     */
    private Surface surface;
    private EglCore eglHelper;
    private EGLSurface eglSurface;
    private EffectRenderer renderer;
    private TextureRenderer filterRender;
    private FilterRenderer textureDrawer;
    private Bitmap filterImage;
    private int outputWidth;
    private int outputHeight;
    /**
     * Monitor for the pacing wait in waitFrame; notifyFrame on it cuts a wait short during seeks
     * and stops.
     */
    private final Object frameLock = new Object();
    /**
     * Together with basePtsUs, the anchor of the pacing clock: a frame with timestamp p is due
     * once (System.nanoTime() - baseNanoTime) / 1000 reaches p - basePtsUs. start, seeks and
     * effects always reset the two together.
     */
    private long baseNanoTime;
    /**
     * Serializes use of the EGL context between frame rendering and setFilter.
     */
    private ReentrantLock renderLock = new ReentrantLock();
    private long basePtsUs;
    /**
     * True while seekTo waits for the first frame after a seek; its monitor also guards the pacing
     * step in onFrame.
     */
    private final AtomicBoolean seekPending = new AtomicBoolean(false);

    private NormalVideoDecoder videoDecoder;
    private AudioDecoder audioDecoder;
    private MediaPlayer bgMusicPlayer;
    private AudioTrack audioTrack;

    /**
     * Audio clock in microseconds: the timestamp of the last PCM buffer written, or the target of
     * the latest seek. It drives progress, getCurrentPosition and the changed-speed pacing.
     */
    private long audioPtsUs;

    private long audioDurationUs;
    /**
     * Timestamp of the last frame paced by the wall clock or shown after a seek; start() rebases
     * the clock to it when resuming from PAUSE.
     */
    private long lastPtsUs;
    private long bgMusicStartMs;
    private long bgMusicEndMs;
    private String bgMusicPath;
    private Player.ProgressListener progressListener;

    private com.garbeto.media.facade.effect.SlowEffect slowEffect;
    private com.garbeto.media.facade.effect.RepeatEffect repeatEffect;
    private MagicReversePlayer.CompletionListener completionListener;
    private ErrorListener errorListener;

    private State state = State.INIT;
    /**
     * Identity matrix passed to both renderers on each frame; nothing in this class changes it.
     */
    private final float[] transformMatrix = GlBuffers.createIdentityMatrix();
    /**
     * 0 when prepare succeeded; 1 means no track, 2 video decoder creation failed, 3 audio decoder
     * setup failed. start() reports a nonzero value to errorListener instead of playing.
     */
    private int errorCode = 0;
    /**
     * Bytes per AudioTrack buffer, set by configureAudioTrack; it is also the chunk size for
     * direct writes and the size of touchBuffer.
     */
    private int audioBufferSize;
    private byte[] pcmBuffer;

    private float audioVolume = 1;
    private float bgMusicVolume = 1;

    private boolean effectEnabled;

    /**
     * Timeline looked up by millisecond position on each frame once effectEnabled is set.
     */
    private com.garbeto.media.shortvideo.effect.FilterTimeline effects = new com.garbeto.media.shortvideo.effect.FilterTimeline();
    private boolean falconInitialized = false;

    /**
     * Nothing in this class changes pitch or rateFactor from 1; playbackSpeed comes from setSpeed.
     */
    private float playbackSpeed = 1.f;
    private float pitch = 1.f;
    private float rateFactor = 1.f;

    private SoundTouch soundTouch;
    private byte[] touchBuffer;

    @Override
    public synchronized void prepare() {
        LFLog.d(TAG, "Prepare");
        errorCode = 0;
        MediaExtractor audioExtractor = null, videoExtractor = null;
        int audioIndex = -1, videoIndex = -1;
        try {
            audioExtractor = MediaUtil.createExtractor(videoPath);
            audioIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
            if (audioIndex != -1) {
                hasAudio = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            videoExtractor = MediaUtil.createExtractor(videoPath);
            videoIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
            if (videoIndex != -1) {
                hasVideo = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An extractor without a selected track is released here; extractors that found a track
        // are handed to the decoders.
        if (audioIndex == -1 && audioExtractor != null) {
            audioExtractor.release();
        }
        if (videoIndex == -1 && videoExtractor != null) {
            videoExtractor.release();
        }

        if (audioIndex == -1 && videoIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            errorCode = 1;
            return;
        }

        if (hasVideo) {
            MediaFormat format = videoExtractor.getTrackFormat(videoIndex);
            int videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Width and height are swapped for a rotated stream so the renderers work at the
            // displayed size; a 1920x1080 track with rotation 90 becomes 1080x1920.
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                int rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                if (rotation == 90 || rotation == 270) {
                    videoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
                    videoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
                }
            }
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            } else {
                // Fallback when the track carries no duration: reads it from the container
                // metadata. A missing file or value leaves durationUs at 0, which makes the
                // progress callbacks skip reporting.
                long mDuration = 0;
                try {
                    String mPath = videoPath;
                    if (!TextUtils.isEmpty(mPath)) {
                        File file = new File(mPath);
                        if (file.exists()) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(file.getAbsolutePath());

                            String strWidth = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            int mWidth = 0;
                            if (!TextUtils.isEmpty(strWidth)) {
                                mWidth = Integer.valueOf(strWidth);
                            }

                            String strHeight = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            int mHeight = 0;
                            if (!TextUtils.isEmpty(strHeight)) {
                                mHeight = Integer.valueOf(strHeight);
                            }

                            String strDuration = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (!TextUtils.isEmpty(strDuration)) {
                                // 元数据时长单位为毫秒
                                mDuration = Long.valueOf(strDuration) * 1000;
                            }

                            String strBitRate = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            int mBitrate = 0;
                            if (!TextUtils.isEmpty(strBitRate)) {
                                mBitrate = Integer.valueOf(strBitRate);
                            }

                            String strRotation = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            int mRotation = 0;
                            if (!TextUtils.isEmpty(strRotation)) {
                                mRotation = Integer.valueOf(strRotation);
                            }
                            retriever.release();
                        }
                    }
                    durationUs = mDuration;
                } catch (Exception e) {
                    LFLog.e(TAG,"error:" + Log.getStackTraceString(e));
                }
            }

            // The EGL context is current only while the GL objects are built and is released at
            // the end of this block, because onFrame makes it current itself under renderLock for
            // every frame.
            eglHelper = new EglCore();
            Log.i(TAG, "mSurface is null:" + (surface==null));
            eglSurface = eglHelper.createWindowSurface(surface);
            eglHelper.makeCurrent(eglSurface);
            renderer = new EffectRenderer();
            String mime = format.getString(MediaFormat.KEY_MIME);
            MediaCodec decoder;
            try {
                decoder = MediaCodec.createDecoderByType(mime);
            } catch (IOException e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, can not init video decode MediaCodec");
                errorCode = 2;
                videoExtractor.release();
                if (audioIndex != -1 && audioExtractor != null) {
                    audioExtractor.release();
                }
                return;
            }

            // The decoder renders straight into the EffectRenderer's input surface; filterRender
            // samples that texture, and textureDrawer draws filterRender's output with the filter
            // image onto the window.
            decoder.configure(format, renderer.getInputSurface(), null, 0);

            filterRender = new TextureRenderer();
            filterRender.setInputTexture(renderer.getTextureId());
            filterRender.setSize(videoWidth, videoHeight);
            filterRender.init();

            textureDrawer = new FilterRenderer();
            textureDrawer.setSize(videoWidth, videoHeight);
            // An output size from an earlier setSize is applied only when both values are nonzero;
            // otherwise the drawer keeps its own default.
            if (outputWidth != 0 && outputHeight != 0) textureDrawer.setOutputSize(outputWidth, outputHeight);
            textureDrawer.setInputTexture(filterRender.getTexture());
            textureDrawer.setFilterImage(filterImage);
            textureDrawer.init();

            initFalconFilter();

            eglHelper.makeNothingCurrent();

            videoDecoder = new NormalVideoDecoder(videoExtractor, decoder);
            videoDecoder.setFrameListener(videoListener);
        }

        if (hasAudio) {
            MediaFormat format = audioExtractor.getTrackFormat(audioIndex);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                audioDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                if (!hasVideo) {
                    durationUs = audioDurationUs;
                }
            } else {
                LFLog.e(TAG, "no audio duration!");
            }
            // The ADTS flag is added only when the device is supported, the format lacks the key
            // and the "audio-mixed" config value is exactly "1".
            if (DeviceCapability.isSupported()
                    && !format.containsKey("is-adts")
                    && !TextUtils.isEmpty(ConfigManager.getInstance().get("audio-mixed"))
                    && "1".equals(ConfigManager.getInstance().get("audio-mixed"))){
                format.setInteger("is-adts", 1);
            }
            MediaCodec decoder;
            String mime = format.getString(MediaFormat.KEY_MIME);
            try {
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(format, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, can not init video decode MediaCodec");
                errorCode = 3;
                audioExtractor.release();
                return;
            }

            // The track is first built from the container's rate and channels;
            // onOutputFormatChanged rebuilds it if the decoder reports different ones.
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            configureAudioTrack(channel, rate);
            audioDecoder = new AudioDecoder(audioExtractor, decoder);
            audioDecoder.setListener(audioListener);
        }

        // Background music failures are only printed: bgMusicPlayer stays non-null but unprepared,
        // and prepare still reaches PREPARE.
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

        state = State.PREPARE;
    }

    /**
     * Sends one decoded 16-bit PCM buffer to audioTrack, either through SoundTouch or directly in
     * chunks.
     */
    private void writeAudio(byte[] pcm) {
        // Any pitch, rate factor or speed other than 1 routes PCM through SoundTouch and drains
        // every processed sample it returns. While soundTouch is still null, this branch writes
        // nothing.
        if (pitch != 1.0f || rateFactor != 1.0f || playbackSpeed != 1.0f) {
            if (soundTouch != null) {
                soundTouch.putSamples(pcm);
            }
            // touchBuffer is sized once from audioBufferSize; receiveSamples fills at most that
            // much per call, and the loop drains until it returns 0.
            if (touchBuffer == null) {
                touchBuffer = new byte[audioBufferSize];
            }
            if (soundTouch != null) {
                int size = soundTouch.receiveSamples(touchBuffer);
                while (size > 0) {
                    if (audioTrack != null) {
                        audioTrack.write(touchBuffer, 0, size);
                    }
                    size = soundTouch.receiveSamples(touchBuffer);
                }
            }
        } else {
            // The direct path writes chunks of at most audioBufferSize bytes: 8192 bytes with a
            // 3528-byte buffer go out as 3528, 3528 and 1136. Chunks are skipped, not queued,
            // while the track is stopped, and an empty array makes one zero-length pass.
            int remain = pcm.length;
            int writeIndex = 0;
            do {
                int len = remain > audioBufferSize ? audioBufferSize : remain;
                if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.write(pcm, writeIndex, len);
                }
                writeIndex += len;
                remain -= len;
            } while (remain > 0);
        }
    }

    /**
     * 根据pts的值，判断视频帧是否应该渲染，并等待到其显示时间
     */
    private boolean isAudioDue(MediaCodec.BufferInfo bufferInfo) {
        long curPtsUs = bufferInfo.presentationTimeUs;
        // A slow effect maps the decoded timestamp to its on-screen time, after which the
        // wall-clock check below decides.
        if (slowEffect != null) {
            curPtsUs = slowEffect.getShowPts(curPtsUs);
        } else if (repeatEffect != null) {
            // Past the loop end with repeats left, the frame is dropped, the decoder jumps back to
            // the loop start and basePtsUs becomes the mapped start, so the next frame at that
            // start renders at once through the curPtsUs == basePtsUs test.
            if (curPtsUs > repeatEffect.getEndPts() && !repeatEffect.isFinishRepeated()) {
                repeatEffect.increaseRepeatTime();
                seekVideoFrame(repeatEffect.getStartPts());
                basePtsUs = repeatEffect.getShowPts(repeatEffect.getStartPts());
                return false;
            }
            curPtsUs = repeatEffect.getShowPts(curPtsUs);
        } else if (playbackSpeed != 1.f) {
            long deltaUs = curPtsUs - audioPtsUs;
            if (deltaUs < 0) {
                return false;
            }
            if (deltaUs > 10000 && deltaUs < 200000) {//只在10ms到200ms之间等待
                long delayMs = deltaUs / 1000;
                waitFrame(delayMs);
            }
            return true;
        }
        lastPtsUs = curPtsUs;
        long currentNanoTime = System.nanoTime();
        // With basePtsUs 0 and 300 ms elapsed, a frame at 333,333 gives deltaUs 33,333 and waits
        // 33 ms, while a frame at 200,000 gives -100 ms and is dropped. Integer division turns any
        // deltaUs between -999 and 999 into 0 ms, rendered at once, so waitFrame never receives 0.
        long deltaUs = curPtsUs - basePtsUs - ((currentNanoTime - baseNanoTime) / 1000);
        long deltaMs = deltaUs / 1000;
        if (curPtsUs - basePtsUs == 0) {
            return true;
        } else if (deltaMs < 0) {
            return false;
        } else if (deltaMs == 0) {
            return true;
        } else {
            waitFrame(deltaMs);
            return true;
        }
    }

    /**
     * Any channel count other than 2 uses the mono mask. The minimum buffer is queried at no less
     * than 44100 Hz, while the track itself runs at the real rate.
     */
    private void configureAudioTrack(int channel, int rate) {
        int mChannelConfig = 0;
        if (channel == 1) {
            mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channel == 2) {
            mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        int minRate = 44100;
        if (rate > minRate) {
            minRate = rate;
        }
        audioBufferSize = AudioTrack.getMinBufferSize(minRate,
                mChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports errors as values of 0 or less; the fallback is 100 ms of 16-bit
        // audio, e.g. 44100 × 2 channels × 2 bytes × 100 / 1000 = 17640 bytes.
        if (audioBufferSize <= 0) {
            audioBufferSize = minRate * channel * 2 * 100/1000;
        }
        // Callers that already hold a track release it first, as onOutputFormatChanged does.
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC, rate, mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.setStereoVolume(audioVolume, audioVolume);
    }

    /**
     * Blocks the calling decoder callback for up to delayMs or until notifyFrame; an interrupt
     * just ends the wait. Object.wait(0) would block with no timeout, which callers avoid by
     * passing only positive values.
     */
    private void waitFrame(long delayMs) {
        synchronized (frameLock) {
            try {
                frameLock.wait(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio decoder callbacks: they rebuild the output on format changes, write PCM and advance
     * the audio clock, and loop playback at the end of the stream.
     */
    private AudioDecoder.DecodeListener audioListener = new AudioDecoder.DecodeListener() {

        @Override
        public void onOutputFormatChanged(MediaFormat format) {
            // The running track is stopped, released and rebuilt for the decoded rate and
            // channels, and SoundTouch is recreated to match. This is the only place soundTouch is
            // created, so speed processing starts after the first format change.
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (audioTrack != null){
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
            configureAudioTrack(channel, rate);
            if (audioTrack != null){
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }

            if (soundTouch != null) {
                soundTouch.clear();
                soundTouch.flushSamples();
            }
            createSoundTouch(channel, rate);
            if (soundTouch != null) {
                soundTouch.initialize();
                soundTouch.setSpeed(playbackSpeed);
            }
        }
        @Override
        public void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Buffers older than audioPtsUs, such as those decoded before a seek target, are
            // discarded: after a seek to 2,000,000 a buffer at 1,980,000 is skipped.
            if (bufferInfo.presentationTimeUs < audioPtsUs) {
                return;
            }

            // Limits the view to the valid bytes; pcmBuffer is reused while sizes repeat, and
            // get() copies exactly size bytes starting at offset.
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            if (pcmBuffer == null || pcmBuffer.length != bufferInfo.size) {
                pcmBuffer = new byte[bufferInfo.size];
            }
            outputBuffer.get(pcmBuffer);
            writeAudio(pcmBuffer);
            audioPtsUs = bufferInfo.presentationTimeUs;
            // Audio at 2,500,000 µs of a 10,000,000 µs stream reports 0.25; a zero duration
            // reports nothing.
            if (progressListener != null && durationUs != 0) {
                progressListener.onProgress(((double) audioPtsUs) / durationUs);
            }
        }

        @Override
        public void onDecodeFinished(boolean fatalError) {
            LFLog.d("MagicNormalPlayer", "\u97f3\u9891\u89e3\u7801\u7ed3\u675f");
            // With audio present, the end of audio loops everything: repeat counts reset, audio
            // and background music rewind, video seeks to 0 and the completion listener is told.
            // When there is no audio, the video end handler does this instead.
            if (hasAudio) {
                if (repeatEffect != null) {
                    repeatEffect.resetRepeat();
                }
                directSeekAudioTo(0);
                seekVideo(0);
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        }
    };

    /**
     * Seeks the audio decoder directly and rewinds the background music.
     */
    private void directSeekAudioTo(long millis) {
        // The argument is stored unchanged as audioPtsUs; callers pass 0. The music rewinds to
        // bgMusicStartMs whatever the target.
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.directSeekTo(millis);
            }
            audioPtsUs = millis;
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) bgMusicStartMs);
        }
    }

    /**
     * Wakes any pacing wait first so the frame callback is not held waiting for a pre-seek
     * timestamp, then seeks and anchors the clock at the target so the next frame at that
     * timestamp renders at once.
     */
    private void seekVideo(long millis) {
        if (hasVideo) {
            notifyFrame();
            if (videoDecoder != null) {
                videoDecoder.seekTo(millis);
            }
            baseNanoTime = System.nanoTime();
            basePtsUs = millis;
        }
    }

    /**
     * Used while frames keep flowing, for the repeat loop and video-only looping: it asks the
     * decoder to seek while playing, does not wake pacing waits and also rewinds the background
     * music.
     */
    private void seekVideoFrame(long millis) {
        if (hasVideo) {
            if (videoDecoder != null) {
                videoDecoder.requestSeekWhilePlaying(millis);
            }
            baseNanoTime = System.nanoTime();
            basePtsUs = millis;
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) bgMusicStartMs);
        }
    }

    private NormalVideoDecoder.NormalFrameListener videoListener = new NormalVideoDecoder.NormalFrameListener() {
        @Override
        public void onFrame(MediaCodec.BufferInfo bufferInfo) {
            // When seekTo is waiting, the first frame after the seek is shown without pacing, its
            // timestamp is saved and the waiter is released. Pacing runs inside this monitor, so a
            // seekTo call blocks until any current wait ends.
            synchronized (seekPending) {
                if (seekPending.get()) {
                    lastPtsUs = bufferInfo.presentationTimeUs;
                    seekPending.set(false);
                    seekPending.notifyAll();
                } else {
                    if (!isAudioDue(bufferInfo)) {
                        return;
                    }
                }
            }
            renderLock.lock();
            eglHelper.makeCurrent(eglSurface);
            renderer.setTransformMatrix(transformMatrix);
            filterRender.setTexMatrix(transformMatrix);
            int inputTexId = filterRender.getTexture();
            // The processor draws into a ping-pong buffer created once at filterRender's size, and
            // the texture it returns replaces filterRender's as the drawer input.
            if (frameProcessor != null) {
                if (filterInput == null) {
                    filterInput = new com.garbeto.media.video.PingPongFrameBuffer(filterRender.getWidth(), filterRender.getHeight(), false);
                }
                inputTexId = frameProcessor.process(filterInput, filterRender.getTexture(), bufferInfo.presentationTimeUs);
            }
            // The filter lookup uses milliseconds, and the matched filter's offset positions the
            // shared EffectClock.
            if (effectEnabled) {
                initFalconFilter();
                com.garbeto.media.shortvideo.effect.ActiveFilter activeFilter = effects.findActiveFilter(bufferInfo.presentationTimeUs / 1000);
                if (activeFilter != null) {
                    com.garbeto.media.shortvideo.effect.EffectClock.getInstance().setPosition(activeFilter.offset);
                }
            }
            textureDrawer.setInputTexture(inputTexId);
            textureDrawer.draw();
            // EGL presentation time takes nanoseconds, hence microseconds × 1000.
            eglHelper.setPresentationTime(eglSurface, bufferInfo.presentationTimeUs * 1000);
            eglHelper.swapBuffers(eglSurface);
            eglHelper.makeNothingCurrent();
            renderLock.unlock();
            // Without audio, progress comes from the video timestamp instead.
            if (!hasAudio && progressListener != null && durationUs != 0) {
                progressListener.onProgress(((double) bufferInfo.presentationTimeUs) / durationUs);
            }
        }

        @Override
        public void onFinished(boolean fatalError) {
            LFLog.d(TAG, "\u89c6\u9891\u89e3\u7801\u7ed3\u675f");
            // With no audio, the end of video loops playback. A pending seekTo is released here as
            // well, since no further frame will clear the flag.
            if (!hasAudio) {
                if (repeatEffect != null) {
                    repeatEffect.resetRepeat();
                }
                seekVideoFrame(0);
                seekAudioTo(0);

                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
            synchronized (seekPending) {
                if (seekPending.get()) {
                    seekPending.set(false);
                    seekPending.notifyAll();
                }
            }
        }
    };

    private void initFalconFilter() {
        // Runs once after setFilterEffectList turns effects on, from prepare or from the first
        // frame; it only marks itself done and logs.
        if (!effectEnabled || falconInitialized) {
            return;
        }
        falconInitialized = true;
        LFLog.d(TAG, "initFalconFilterEffectIfNeed");
    }

    private void notifyFrame() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    @Override
    public long getCurrentPosition() {
        // Milliseconds from the audio clock; without an audio track this stays at the 0 that
        // start() sets.
        return audioPtsUs / 1000;
    }

    @Override
    public void setVolume(float volume) {
        audioVolume = volume;
        if (audioTrack != null) {
            try {
                audioTrack.setStereoVolume(audioVolume, audioVolume);
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // Stored for prepare when the drawer is not built yet, otherwise passed on at once.
        this.outputWidth = width;
        this.outputHeight = height;
        if (textureDrawer != null) {
            textureDrawer.setOutputSize(outputWidth, outputHeight);
        }
    }

    @Override
    public void seekTo(long millis) {
        // Video first: the decoder gets the request, then the call waits up to 500 ms for onFrame
        // or onFinished to clear seekPending. On timeout it continues, and the next frame clears
        // the flag.
        if (hasVideo && videoDecoder != null) {
            videoDecoder.requestSeek(millis);
            synchronized (seekPending) {
                seekPending.set(true);
                try {
                    seekPending.wait(500);
                } catch (InterruptedException e) {
                }
            }
        }

        // Audio then blocks in waitSeekTo. The argument is stored unchanged as audioPtsUs and
        // divided by 1000 for the music player's millisecond seek, so it is read as microseconds.
        if (hasAudio && audioDecoder != null) {
            try {
                audioDecoder.waitSeekTo(millis);
                audioPtsUs = millis;
            } catch (Throwable t) {
                LFLog.e(TAG, Log.getStackTraceString(t));
            }
        }
        if (hasBgMusic && bgMusicPlayer != null) {
            bgMusicPlayer.seekTo((int) (millis / 1000));
        }
    }

    @Override
    public void setFilter(Context context, FilterType filterType) {
        // NONE clears the image. Before prepare the image is only stored and prepare hands it to
        // the drawer; afterwards it is applied under renderLock with the context current, so it
        // never interleaves with a frame draw.
        if(filterType != FilterType.NONE) {
            filterImage = FileUtil.getImageFromAssetsFile(context, filterType.getPath());
        } else {
            filterImage = null;
        }
        if (textureDrawer != null) {
            renderLock.lock();
            eglHelper.makeCurrent(eglSurface);
            textureDrawer.setFilterImage(filterImage);
            eglHelper.makeNothingCurrent();
            renderLock.unlock();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public synchronized void setRepeatEffect(com.garbeto.media.facade.effect.RepeatEffect repeatEffect) {
        // Only with video. The effect's progress is a percentage of durationUs: 30 of 10,000,000
        // µs gives 3,000,000 µs, which MediaUtil then moves to a key frame timestamp. If that
        // lookup throws, the unsnapped value is kept. Setting a repeat clears any slow effect.
        if (hasVideo) {
            int progress = repeatEffect.getProgress();
            long startPts = (durationUs * progress) / 100;
            try {
                startPts = MediaUtil.getKeyFramePts(videoPath, startPts);
            } catch (IOException e) {
                e.printStackTrace();
            }
            repeatEffect.setStartPts(startPts);
            slowEffect = null;
            if (state == State.PLAY || state == State.PAUSE) {
                seekVideo(repeatEffect.getStartPts());
                seekAudioTo(repeatEffect.getStartPts());
            }
            // An effect whose start plus total repeat time reaches the end is dropped, e.g. start
            // 9,000,000 with 2,000,000 of repeats in a 10,000,000 stream; the seek above has
            // happened either way.
            if (startPts + repeatEffect.getTotalRepeatTime() >= durationUs) {
                this.repeatEffect = null;
            } else {
                repeatEffect.resetRepeat();
                this.repeatEffect = repeatEffect;
            }
        }
    }

    @Override
    public synchronized void setSlowEffect(com.garbeto.media.facade.effect.SlowEffect slowEffect) {
        // Clears any repeat effect; the start point is again a percentage of durationUs, with no
        // key frame snapping.
        if (hasVideo) {
            this.repeatEffect = null;
            int progress = slowEffect.getProgress();
            long startPts = (durationUs * progress) / 100;
            slowEffect.setStartPts(startPts);
            slowEffect.setDuration(durationUs);
            // A gap above 50000 keeps the effect: video seeks to the real start while audio and
            // basePtsUs move to its mapped time, because pacing compares mapped timestamps against
            // basePtsUs. Otherwise the effect is cleared and both simply seek to the start.
            if (slowEffect.getSlowGap() > 50000) {
                if (state == State.PLAY || state == State.PAUSE) {
                    long showStartPts = slowEffect.getShowPts(startPts);
                    seekVideo(slowEffect.getStartPts());
                    seekAudioTo(showStartPts);
                    basePtsUs = showStartPts;
                }
                this.slowEffect = slowEffect;
            } else {
                if (state == State.PLAY || state == State.PAUSE) {
                    seekVideo(slowEffect.getStartPts());
                    seekAudioTo(slowEffect.getStartPts());
                }
                this.slowEffect = null;
            }
        }
    }

    @Override
    public void addEffect(com.garbeto.media.facade.effect.MovingStick stick) {
        // Only sticks that are frame processors are kept, each replacing the previous one; any
        // other stick is ignored and the current processor stays.
        if (!(stick instanceof com.garbeto.media.processor2.FrameProcessor)) {
            return;
        }
        frameProcessor = (com.garbeto.media.processor2.FrameProcessor) stick;
    }

    @Override
    public synchronized void setFilterEffectList(com.garbeto.media.shortvideo.effect.FilterTimeline filterEffectList) {
        // Turns on per-frame filter lookup for good; nothing in this class sets effectEnabled back
        // to false.
        this.effects = filterEffectList;
        this.effectEnabled = true;
    }

    @Override
    public void setProgressListener(Player.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setCompletionListener(MagicReversePlayer.CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPath(String path) {
        this.videoPath = path;
    }

    @Override
    public void setBgMusic(String path, long start, long end) {
        LFLog.d(TAG, "setBgMusic bg music");

        // A path only records the music and prepare creates the player; null turns music off and
        // frees any existing player at once.
        if (path != null) {
            hasBgMusic = true;
            bgMusicPath = path;
            bgMusicStartMs = start;
            bgMusicEndMs = end;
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
    public void setMusicVolume(float volume) {
        this.bgMusicVolume = volume;
        if (bgMusicPlayer != null) {
            try {
                bgMusicPlayer.setVolume(this.bgMusicVolume, this.bgMusicVolume);
            } catch (Exception e) {
                LFLog.e(TAG, "error:" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public synchronized void start() {
        LFLog.d(TAG, "Start");

        // A prepare error is reported on every start call, and nothing plays.
        if (errorCode != 0) {
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
            return;
        }

        // From PAUSE (after stop) the paused decoders, track and music play on, and the pacing
        // clock is rebased to the last shown frame so the time paused does not count as lateness.
        if (state == State.PAUSE) {
            if (hasAudio && audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
            if (hasAudio && audioDecoder != null) {
                audioDecoder.resume();
            }
            if (hasVideo && videoDecoder != null) {
                videoDecoder.resume();
            }
            if (hasBgMusic && bgMusicPlayer != null) {
                bgMusicPlayer.start();
            }
            baseNanoTime = System.nanoTime();
            basePtsUs = lastPtsUs;
            state = State.PLAY;
            return;
        }

        // Any other state, such as INIT or PLAY, reports error 4.
        if (state != State.PREPARE) {
            if (errorListener != null) {
                errorListener.onError(4);
            }
            return;
        }

        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.start();
            }
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Exception e) {
                    Log.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
        }
        if (hasVideo) {
            if (videoDecoder != null) {
                // The listener is set again because release5 detaches it.
                videoDecoder.setFrameListener(videoListener);
                videoDecoder.start();
            }
        }
        if (hasBgMusic) {
            if (bgMusicPlayer != null) {
                LFLog.d(TAG, "start bg music");
                bgMusicPlayer.start();
                // Music starts, then jumps to bgMusicStartMs.
                bgMusicPlayer.seekTo((int)bgMusicStartMs);
            }
        }
        state = State.PLAY;
        // A fresh start anchors the clock at timestamp 0 and resets the audio clock and the repeat
        // count.
        baseNanoTime = System.nanoTime();
        basePtsUs = 0;
        if (repeatEffect != null) {
            repeatEffect.resetRepeat();
        }
        audioPtsUs = 0;
    }

    @Override
    public void setSpeed(float speed) {
        // Takes effect at once for pacing in isAudioDue and for the route in writeAudio;
        // SoundTouch gets it now if it exists, or when onOutputFormatChanged creates it.
        this.playbackSpeed = speed;
        if(soundTouch!=null)
            soundTouch.setSpeed(playbackSpeed);
    }

    private void createSoundTouch(int channel, int rate) {
        // Built with the current channel count, rate, speed and pitch, then the rate factor is
        // applied; onOutputFormatChanged calls initialize and setSpeed after this.
        soundTouch = new SoundTouch(0, channel, rate, 2, playbackSpeed, pitch);
        soundTouch.setRateFactor(rateFactor);
    }

    @Override
    public synchronized void stop() {
        LFLog.d(TAG, "Pause");

        // Only acts from PLAY and keeps decoders, track and music player reusable by start().
        // Flushing the track and clearing SoundTouch drops audio queued before the pause.
        if (state == State.PLAY) {
            if (hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.pause();
                }
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.pause();
                    audioTrack.flush();
                }
                if (soundTouch != null) {
                    soundTouch.clear();
                }
            }
            if (hasVideo && videoDecoder != null) {
                videoDecoder.pause();
            }
            if(hasBgMusic && bgMusicPlayer!=null){
                bgMusicPlayer.pause();
            }
            state = State.PAUSE;
        }
    }

    @Override
    public synchronized void release5() {
        LFLog.d(TAG, "Stop");

        // From PLAY or PAUSE this stops every component and returns to PREPARE; from any other
        // state it does nothing. Waits are woken and the frame listener detached before the video
        // decoder stops, so no frame is drawn during the stop.
        if (state == State.PLAY || state == State.PAUSE) {
            if(hasAudio) {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                }
                if(audioTrack!=null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                if (soundTouch != null) {
                    soundTouch.flushSamples();
                }
            }
            if (hasVideo) {
                notifyFrame();
                if (videoDecoder != null) {
                    videoDecoder.setFrameListener(null);
                    videoDecoder.stop();
                }
            }
            if(hasBgMusic && bgMusicPlayer!=null){
                bgMusicPlayer.stop();
            }

            if (frameProcessor != null) {
                frameProcessor.release();
            }
            // filterInput is dropped so onFrame allocates a new one if frames arrive again.
            if (filterInput != null) {
                filterInput = null;
            }
            state = State.PREPARE;
        }
    }

    @Override
    public synchronized void pause() {
        // Stops playback through release5, then frees output resources once in PREPARE, which also
        // covers a prepared but never started player. It ends in INIT, so prepare is needed before
        // another start.
        release5();

        LFLog.d(TAG, "Release");
        if (state == State.PREPARE) {
            if (hasAudio) {
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
            if (hasVideo) {
                if (eglSurface != null) {
                    eglHelper.destroySurface(eglSurface);
                    eglHelper.release();
                }
                if (renderer != null) {
                    renderer.release();
                }
                if (filterRender != null) {
                    filterRender.release();
                }
            }
            if(hasBgMusic && bgMusicPlayer!=null){
                bgMusicPlayer.release();
                bgMusicPlayer = null;
            }
            state = State.INIT;
        }
    }

    @Override
    public synchronized void resume() {
        // Drops both effects; while playing, it rewinds audio (blocking) and then video to 0.
        repeatEffect = null;
        slowEffect = null;
        if(state == State.PLAY) {
            seekAudioTo(0);
            seekVideo(0);
        }
    }

    private void seekAudioTo(long ptsUs) {
        // Blocks until the decoder has sought, then sets the audio clock so onOutputBuffer
        // discards earlier buffers.
        if (hasAudio) {
            if (audioDecoder != null) {
                audioDecoder.waitSeekTo(ptsUs);
            }
            audioPtsUs = ptsUs;
        }
    }

    @Override
    public synchronized com.garbeto.media.facade.effect.SlowEffect getSlowEffect() {
        return slowEffect;
    }

    @Override
    public synchronized com.garbeto.media.facade.effect.RepeatEffect getRepeatEffect() {
        return repeatEffect;
    }

    @Override
    public com.garbeto.media.shortvideo.effect.FilterTimeline getFilterEffectList() {
        return effects;
    }

    /**
     * INIT before prepare and after pause; PREPARE after prepare or release5; PLAY after start;
     * PAUSE after stop.
     */
    private enum State {

        INIT,PREPARE, PLAY, PAUSE
    }
}
