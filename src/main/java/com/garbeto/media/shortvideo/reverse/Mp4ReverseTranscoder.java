/*
 * Makes a reversed copy of an MP4 file. prepare opens separate audio and video extractors on the
 * input, creates the muxer and codecs, and sets up EGL so decoded frames land in a SurfaceTexture
 * and are drawn either into the encoder's input surface or an offscreen fallback. After start, the
 * ReverseDecoder callbacks copy each decoded frame into its own texture, and at every GOP end the
 * buffered frames are drawn and timestamped for the encoder. Encoded video and audio (reversed, or
 * mixed with background music) meet in synchronized muxer writes, which queue samples until every
 * present track has reported its format. tryFinish releases everything once each present track has
 * finished, and listener calls are posted to the main looper.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.ColorFormat;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.FilterRenderer;
import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.GlRenderer;
import com.garbeto.media.opengl.TextureRenderer;
import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.shortvideo.effect.ActiveFilter;
import com.garbeto.media.shortvideo.effect.EffectClock;
import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.resample.AudioComposerFile;
import com.garbeto.media.shortvideo.resample.ComposeTypes;
import com.garbeto.media.shortvideo.audiotransform.AudioTransformer;
import com.garbeto.media.sticker.MovingStickEffect;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.utils.WeakHandler;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Writes a reversed copy of an MP4 file.
 *
 * Video frames are decoded in reverse order per GOP, buffered as textures and
 * rendered into the encoder oldest first at the end of each GOP. Audio is
 * either reversed or mixed with background music, then muxed with the video.
 */
@TargetApi(18)
public class Mp4ReverseTranscoder implements SurfaceTexture.OnFrameAvailableListener,
        ReverseDecoder.DecodeCallback, VideoEncoder.EncodeCallback,
        AudioTransformer.AudioSink {
    public static final String TAG = "Mp4ReverseTranscoder";
    /**
     * Result codes returned by prepare; only NO_ERROR leaves the transcoder ready for start.
     */
    public static final int NO_ERROR = 10000;
    public static final int ERROR_PATH = 10001;
    public static final int ERROR_NO_TRACK = 10002;
    public static final int ERROR_DECODE = 10003;
    public static final int ERROR_ENCODE = 10004;
    public static final int ERROR_MUXER = 10005;
    /**
     * Two extractors on the same file let the audio and video tracks be read independently, each
     * with its own selected track and read position.
     */
    public MediaExtractor audioExtractor;
    public MediaExtractor videoExtractor;
    public MediaMuxer muxer;
    public EglCore eglCore;
    public EGLSurface eglSurface;
    /**
     * Receives the decoder's output surface; its frame-available callback feeds the one-slot
     * handoff in awaitFrameAndRender.
     */
    public EffectRenderer decodeTexture;
    /**
     * Created only when the encoder has no input surface; its surface then becomes the EGL window
     * target instead.
     */
    public EffectRenderer renderTexture;
    public TextureRenderer frameDrawer;
    public GlRenderer fallbackRenderer;
    public ReverseDecoder reverseDecoder;
    public AudioTransformer audioReverseDecoder;
    public AudioComposerFile audioMixer;
    public VideoEncoder videoEncoder;

    public MediaFormat audioFormat;
    public MediaFormat videoFormat;
    public boolean hasVideo;
    public boolean hasAudio;
    /**
     * Until this is true, every sample is cloned into the queues below rather than written to the
     * muxer.
     */
    public boolean muxerStarted;
    public boolean prepared;
    /**
     * These four default to true so the transcoder counts as idle before start; start sets them
     * all to false.
     */
    public boolean videoEncodeFinished = true;
    public boolean videoDecodeFinished = true;
    public boolean audioFinished = true;
    public boolean transcodeDone = true;
    /**
     * Written by whichever finish callback runs last, so the flag reported by tryFinish comes from
     * the later of the two tracks.
     */
    public boolean interrupted = false;
    public boolean surfaceSupported = false;
    public String inputPath;
    public String outputPath;
    public long durationUs;
    /**
     * Reassigned in startMuxer to the muxer's track indices; prepare uses locals of the same names
     * for the extractor indices.
     */
    public int audioTrackIndex;
    public int videoTrackIndex;
    /**
     * Both are percentages from 0 to 100; progress holds the last value reported.
     */
    public int videoProgress = 0;
    public int audioProgress = 0;
    public int progress;
    /**
     * Passed unchanged to MediaUtil.copyVideoFormat when the output video format is built.
     */
    public int bitrate = 3000;
    public int videoHeight;
    public int videoWidth;

    public Bitmap filterBitmap;
    public EffectConfig bgMusic;
    public WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper());
    public OnTranscodeListener listener;
    public Context context;
    public Surface inputSurface;
    /**
     * Filled by updateTexImage for each decoded frame and then handed to copyTexture, so one array
     * serves every frame.
     */
    public float[] textureMatrix = GlBuffers.createIdentityMatrix();
    /**
     * Set by onFrameAvailable on the SurfaceTexture's thread and cleared by awaitFrameAndRender;
     * both touch it only while holding frameLock.
     */
    public boolean frameAvailable;
    public final Object frameLock = new Object();
    public FrameProcessor pasterDrawer;

    /**
     * Each data list moves in step with its info list: the same position in both holds one cloned
     * sample, and they are always added and polled together.
     */
    public LinkedList<ByteBuffer> bufferedVideoData;
    public LinkedList<MediaCodec.BufferInfo> bufferedVideoInfo;
    public LinkedList<ByteBuffer> bufferedAudioData;
    public LinkedList<MediaCodec.BufferInfo> bufferedAudioInfo;
    public float volume = 1.f;

    public FilterRenderer filterRenderer;
    public FilterTimeline filterEffects = new FilterTimeline();
    public boolean hasFilterEffects = false;
    public boolean filterEffectsApplied = false;

    // Moving sticker effect applied to each frame
    public MovingStickEffect movingStick;
    // Pending frame queue for GOP reverse buffering
    public java.util.LinkedList<PendingFrame> pendingFrames = new java.util.LinkedList<>();
    /**
     * Created lazily for the first frame that needs the sticker, at the source video size.
     */
    public PingPongFrameBuffer movingStickBuffer;

    /**
     * Every callback is posted to the main looper, never invoked on a codec or GL thread.
     */
    public interface OnTranscodeListener {
        void onProgress(int progress);
        void onFinished();
        void onInterrupted();
        void onError();
    }

    /**
     * Holds a texture owned by this class; it is deleted after being drawn in onVideoGopEnd or in
     * flushPendingFrames.
     */
    private class PendingFrame {
        public long timeUs;
        public int textureId;
    }

    public Mp4ReverseTranscoder(Context context) {
        this.context = context;
    }

    /**
     * Both paths must be set before prepare, which rejects empty values and a missing input file.
     */
    public void setPath(String input, String output) {
        inputPath = input;
        outputPath = output;
    }

    public void setBgMusic(EffectConfig music) {
        bgMusic = music;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Only used with background music, as the volume of the source audio; prepare reads it, so set
     * it first.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Read during prepare, when the filter or fallback renderer is built.
     */
    public void setFilterBtm(Bitmap bitmap) {
        filterBitmap = bitmap;
    }

    /**
     * Marks effects as present, so onVideoGopEnd looks up an active filter for every frame; set
     * this before start.
     */
    public synchronized void setFilterEffectList(FilterTimeline effects) {
        filterEffects = effects;
        hasFilterEffects = true;
    }

    /**
     * Sets filterEffectsApplied once; does nothing when no effect list has been given.
     */
    private void markFilterEffectsApplied() {
        if (!hasFilterEffects || filterEffectsApplied) {
            return;
        }
        filterEffectsApplied = true;
    }

    /**
     * Must run while the EGL context is current; every caller makes eglSurface current first.
     */
    private void deleteTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Objects that are not a MovingStickEffect are ignored; the result of copy() is kept, not the
     * caller's object.
     */
    public void setMovingStick(MovingStick movingStick) {
        if (!(movingStick instanceof MovingStickEffect)) {
            return;
        }
        this.movingStick = ((MovingStickEffect) movingStick).copy();
    }

    public void setPasterDrawer(FrameProcessor pasterDrawer) {
        this.pasterDrawer = pasterDrawer;
    }

    public void setListener(OnTranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * Opens tracks, muxer, codecs and GL state, and returns a result code; on failures after the
     * path checks it calls releaseResources first. start does nothing until this has returned
     * NO_ERROR.
     */
    public int prepare() throws IOException {
        LFLog.d(TAG, "Transformer prepare.");
        prepared = false;

        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            LFLog.d(TAG, "Prepare fail, error path");
            return ERROR_PATH;
        }
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            LFLog.d(TAG, "Prepare fail, error path");
            return ERROR_PATH;
        }

        // A failing extractor leaves the index at -1, so the track is treated as absent rather
        // than failing prepare.
        int audioTrackIndex = -1;
        try {
            audioExtractor = MediaUtil.createExtractor(inputPath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int videoTrackIndex = -1;
        try {
            videoExtractor = MediaUtil.createExtractor(inputPath);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fails only when both tracks are missing; a file with a single track carries on with just
        // that track.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.d(TAG, "Prepare fail, no track");
            releaseResources();
            return ERROR_NO_TRACK;
        }

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
            LFLog.d(TAG, "Prepare fail, fai to start muxer");
            releaseResources();
            return ERROR_MUXER;
        }

        MediaFormat videoInputFormat = null;
        MediaFormat videoOutputFormat = null;
        MediaFormat audioInputFormat = null;
        // hasAudio and hasVideo are set only here and decide every later branch, including which
        // formats startMuxer waits for.
        if (audioTrackIndex != -1) {
            hasAudio = true;
            LFLog.d(TAG, "Copy audio");
            audioInputFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "audioFormat", audioInputFormat.toString());
        }
        MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "audioTrack", String.valueOf(audioTrackIndex));

        if (videoTrackIndex != -1) {
            hasVideo = true;
            LFLog.d(TAG, "Copy video");
            videoInputFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            videoOutputFormat = MediaUtil.copyVideoFormat(videoInputFormat, bitrate);
        }

        // duration comes from METADATA_KEY_DURATION in milliseconds and stays 0 when the key is
        // missing; the range end is scaled by 1000, so 5000 ms becomes 5,000,000.
        if (hasAudio) {
            long duration = 0;
            if (!TextUtils.isEmpty(inputPath)) {
                File file = new File(inputPath);
                if (file.exists()) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    String w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (!TextUtils.isEmpty(w)) {
                        Integer.valueOf(w);
                    }
                    String h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (!TextUtils.isEmpty(h)) {
                        Integer.valueOf(h);
                    }
                    String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (!TextUtils.isEmpty(d)) {
                        duration = Long.valueOf(d);
                    }
                    String r = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (!TextUtils.isEmpty(r)) {
                        Integer.valueOf(r);
                    }
                    String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!TextUtils.isEmpty(rotation)) {
                        Integer.valueOf(rotation);
                    }
                    mmr.release();
                }
            }
            audioReverseDecoder = new AudioTransformer(audioExtractor, audioInputFormat);
            audioReverseDecoder.addRange(0, duration * 1000);
            audioReverseDecoder.setSink(this);
            // With background music, the mixer reads the same audio extractor and start runs it
            // instead of audioReverseDecoder.
            if (bgMusic != null) {
                audioMixer = new AudioComposerFile(context, audioExtractor, bgMusic, duration);
                audioMixer.setVolume(volume, bgMusic.volume);
                audioMixer.setListener(audioListener);
                audioMixer.prepare();
                MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "music", volume + ":" + bgMusic.volume + "," + bgMusic.startPts + "-" + bgMusic.endPts);
            }
        }

        if (hasVideo) {
            String videoMime = MediaUtil.getMimeTypeFor(videoInputFormat);
            videoWidth = videoInputFormat.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = videoInputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // durationUs becomes the denominator for the video progress computed in onVideoData.
            durationUs = videoInputFormat.getLong(MediaFormat.KEY_DURATION);
            MediaCodec decoder;
            try {
                decoder = MediaCodec.createDecoderByType(videoMime);
            } catch (IOException e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, can not init decode MediaCodec");
                releaseResources();
                return ERROR_DECODE;
            }

            String encodeVideoMime = MediaUtil.getMimeTypeFor(videoOutputFormat);
            MediaCodec encoder;
            try {
                encoder = MediaCodec.createEncoderByType(encodeVideoMime);
            } catch (IOException e) {
                e.printStackTrace();
                decoder.release();
                LFLog.d(TAG, "Prepare fail, can not init encode MediaCodec");
                releaseResources();
                return ERROR_ENCODE;
            }
            // MediaCodec requires configure before createInputSurface, so the encoder is
            // configured here before the surface is requested.
            encoder.configure(videoOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoEncoder = new VideoEncoder(encoder);

            try {
                inputSurface = videoEncoder.createInputSurface();
                surfaceSupported = true;
            } catch (Throwable throwable) {
                // No input surface: fall back to a buffer-fed encoder
                try {
                    // The failed encoder is released and replaced, because a new colour format has
                    // to be configured on a fresh codec.
                    encoder.release();
                } catch (Throwable ignore) {
                }
                try {
                    encoder = MediaCodec.createEncoderByType(encodeVideoMime);
                } catch (IOException e) {
                    decoder.release();
                    LFLog.d(TAG, "Prepare fail, can not init encode MediaCodec");
                    releaseResources();
                    return ERROR_ENCODE;
                }
                surfaceSupported = false;
                inputSurface = null;
                // In buffer mode the encoder takes raw frames, so it needs an explicit colour
                // format in place of surface input.
                int colorFormat = ColorFormat.getEncoderColorFormat();
                videoOutputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                encoder.configure(videoOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                videoEncoder = new VideoEncoder(encoder);
                videoEncoder.setFrameRate(colorFormat);
                LFLog.d(TAG, "get encode surface fail:" + Log.getStackTraceString(throwable));
            }
            MetaDataBuilder.getInstance().putInGroup(MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"), "srf-sup", String.valueOf(surfaceSupported ? 1 : 0));
            eglCore = new EglCore();
            // EGL renders into the encoder's own surface when there is one, otherwise into the
            // offscreen surface of renderTexture.
            if (!surfaceSupported || inputSurface == null) {
                renderTexture = new EffectRenderer();
                eglSurface = eglCore.createWindowSurface(renderTexture.getSurface());
            } else {
                eglSurface = eglCore.createWindowSurface(inputSurface);
            }

            // The context must be current while textures and renderers are created below; it is
            // released at the end so callback threads can make it current later.
            eglCore.makeCurrent(eglSurface);

            decodeTexture = new EffectRenderer();
            decodeTexture.setOnFrameAvailableListener(this);
            // The decoder renders into decodeTexture's surface, and each rendered frame triggers
            // onFrameAvailable.
            decoder.configure(videoInputFormat, decodeTexture.getSurface(), null, 0);

            reverseDecoder = new ReverseDecoder(videoExtractor, decoder, durationUs);

            int width = MediaUtil.getVideoSize(videoWidth);
            int height = MediaUtil.getVideoSize(videoHeight);
            // Surface mode: filterRenderer scales the source size to the adjusted output size and
            // pasterDrawer draws its overlay on top; both draw in onVideoGopEnd.
            if (surfaceSupported) {
                filterRenderer = new FilterRenderer();
                filterRenderer.setInputSize(videoWidth, videoHeight);
                filterRenderer.setOutputSize(width, height);

                filterRenderer.setFilterBitmap(filterBitmap);
                filterRenderer.init();

                if (pasterDrawer != null) {
                    pasterDrawer.setSize(width, height);
                    pasterDrawer.init();
                }
            } else {
                // Buffer mode: GlRenderer gets the overlay drawer itself, and the encoder is told
                // the output size it will receive.
                fallbackRenderer = new GlRenderer(filterBitmap);
                fallbackRenderer.setInputSize(videoWidth, videoHeight);
                videoEncoder.setSize(width, height);
                fallbackRenderer.setOutputSize(width, height);
                fallbackRenderer.setFlip(false);
                if (pasterDrawer != null) {
                    pasterDrawer.setSize(width, height);
                    fallbackRenderer.setPasterDrawer(pasterDrawer);
                }

                fallbackRenderer.init();
            }

            // Copies the decoder's texture into a new texture at the source size, so a frame
            // outlives the next decode.
            frameDrawer = new TextureRenderer();
            frameDrawer.setInputTexture(decodeTexture.getTextureId());
            frameDrawer.setSize(videoWidth, videoHeight);

            videoEncoder.setCallback(this);
            reverseDecoder.setCallback(this);
            eglCore.makeNothingCurrent();
        }
        // The queues are created even when only one track exists, since both write paths expect
        // them.
        bufferedVideoData = new LinkedList<>();
        bufferedVideoInfo = new LinkedList<>();
        bufferedAudioData = new LinkedList<>();
        bufferedAudioInfo = new LinkedList<>();
        bufferedAudioInfo = new LinkedList<>();

        prepared = true;
        LFLog.d(TAG, "Transformer prepare success");
        return NO_ERROR;
    }

    /**
     * Runs only after a successful prepare and while no transcode is running; it resets the finish
     * flags, so tryFinish waits for the tracks that exist. The encoder's start flag is true in
     * buffer mode.
     */
    public void start() {
        LFLog.d(TAG, "Transformer start.");
        if (!prepared) {
            LFLog.d(TAG, "Transformer haven't prepared before.");
            return;
        }
        if (!transcodeDone) {
            LFLog.d(TAG, "Transformer already in transforming.");
            return;
        }

        muxerStarted = false;
        videoEncodeFinished = false;
        videoDecodeFinished = false;
        audioFinished = false;
        transcodeDone = false;
        interrupted = false;
        progress = 0;

        if (hasVideo) {
            reverseDecoder.start();
            videoEncoder.start(!surfaceSupported);
        }

        if (hasAudio) {
            if (bgMusic != null) {
                audioMixer.start();
            } else {
                audioReverseDecoder.start();
            }
        }
    }

    /**
     * Asks the running parts to stop; resources are released later when their finish callbacks
     * reach tryFinish with the interrupt flag.
     */
    public void stop() {
        LFLog.d(TAG, "Transformer stop.");
        if (!videoDecodeFinished && hasVideo && reverseDecoder != null) {
            reverseDecoder.stop();
        }
        if (!audioFinished && hasAudio) {
            if (audioReverseDecoder != null) {
                audioReverseDecoder.stopExtract();
            }
            if (audioMixer != null) {
                audioMixer.stop();
            }
        }
    }

    /**
     * Converts the track duration from microseconds to milliseconds, e.g. 8,000,000 to 8000.
     */
    public long getVideoDuration() {
        return durationUs / 1000;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Called from prepare's failure paths and from tryFinish; every member is set to null after
     * release, so a repeated call skips it.
     */
    private void releaseResources() {
        LFLog.d(TAG, "Transformer clear.");
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (bufferedVideoInfo != null) {
            bufferedVideoInfo.clear();
            bufferedVideoInfo = null;
        }
        if (bufferedAudioData != null) {
            bufferedAudioData.clear();
            bufferedAudioData = null;
        }
        if (bufferedAudioInfo != null) {
            bufferedAudioInfo.clear();
            bufferedAudioInfo = null;
        }
        if (eglSurface != null) {
            eglCore.destroySurface(eglSurface);
            eglSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (decodeTexture != null) {
            decodeTexture.release();
            decodeTexture = null;
        }
        if (renderTexture != null) {
            renderTexture.release();
            renderTexture = null;
        }
        if (frameDrawer != null) {
            frameDrawer.release();
            frameDrawer = null;
        }
    }

    /**
     * Before the muxer starts, the sample is queued; afterwards any queued audio is written first,
     * so samples stay in arrival order.
     */
    private synchronized void writeAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            bufferAudioSample(data, info);
            return;
        }
        if (info.size > 0) {
            flushBufferedAudio();
            muxer.writeSampleData(audioTrackIndex, data, info);
        }
    }

    /**
     * Interleaves audio by pts: with queued audio at 0, 23000 and 46000 µs and a video frame at
     * 33000 µs, the first two are written before the frame and 46000 waits.
     */
    private synchronized void writeVideoSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            bufferVideoSample(data, info);
            return;
        }
        if (hasAudio) {
            flushAudioUpTo(info);
        }
        if (info.size > 0) {
            muxer.writeSampleData(videoTrackIndex, data, info);
        }
    }

    /**
     * Integer percents that differ by less than one are equal, so only changes are posted; the
     * runnable reads the field when it runs and may report a newer value.
     */
    private void reportProgress(final int percent) {
        if (Math.abs(percent - progress) < 1) {
            return;
        }
        progress = percent;
        LFLog.d(TAG, "Progress: " + progress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /**
     * The buffer and info are copied, so the queued sample does not rely on the codec's buffer
     * after this call returns.
     */
    private synchronized void bufferVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedChunk clone = MediaUtil.clone(buffer, info);
        bufferedVideoInfo.add(clone.info);
        bufferedVideoData.add(clone.data);
    }

    /**
     * Peeks before polling, so the first audio sample at or after the video pts stays queued; this
     * relies on the queue being in ascending pts order.
     */
    private synchronized void flushAudioUpTo(MediaCodec.BufferInfo info) {
        while (true) {
            MediaCodec.BufferInfo audio = bufferedAudioInfo.peek();
            if (audio == null || audio.presentationTimeUs >= info.presentationTimeUs) {
                break;
            }
            ByteBuffer data = bufferedAudioData.poll();
            audio = bufferedAudioInfo.poll();
            muxer.writeSampleData(audioTrackIndex, data, audio);
        }
    }

    private void notifyFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    private void notifyInterrupted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterrupted();
                }
            }
        });
    }

    /**
     * transcodeDone makes this run at most once, and only when each present track has finished; if
     * video ends first, it returns and the audio callback completes the call later.
     */
    private synchronized void tryFinish() {
        if (transcodeDone) {
            return;
        }
        if ((videoEncodeFinished || !hasVideo)
                && (audioFinished || !hasAudio)) {
            transcodeDone = true;
            releaseResources();
            if (interrupted) {
                LFLog.d(TAG, "interrupted.");
                notifyInterrupted();
            } else {
                LFLog.d(TAG, "finish.");
                notifyFinished();
            }
        }
    }

    /**
     * Called from each format callback; returns until every present track has a format, because
     * the muxer needs all addTrack calls before start.
     */
    private synchronized void startMuxer() {
        if (muxerStarted) {
            return;
        }
        if ((videoFormat == null && hasVideo)
                || (audioFormat == null && hasAudio)) {
            return;
        }
        if (hasVideo) {
            videoTrackIndex = muxer.addTrack(videoFormat);
        }
        if (hasAudio) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();
        muxerStarted = true;
        LFLog.d(TAG, "Muxer start.");
        if (hasVideo) {
            // Buffered video goes through writeVideoSample, so queued audio is interleaved with
            // it; audio alone is written out directly.
            flushBufferedVideo();
        } else if (hasAudio) {
            flushBufferedAudio();
        }
        LFLog.d(TAG, "Buffer End");
    }

    private synchronized void flushBufferedVideo() {
        while (true) {
            MediaCodec.BufferInfo info = bufferedVideoInfo.poll();
            if (info == null) {
                break;
            }
            ByteBuffer data = bufferedVideoData.poll();
            writeVideoSample(data, info);
        }
    }

    /**
     * Drains the whole audio queue and skips samples of size zero.
     */
    private synchronized void flushBufferedAudio() {
        while (true) {
            MediaCodec.BufferInfo info = bufferedAudioInfo.poll();
            if (info == null) {
                break;
            }
            ByteBuffer data = bufferedAudioData.poll();
            if (info.size > 0) {
                muxer.writeSampleData(audioTrackIndex, data, info);
            }
        }
    }

    /**
     * Single-slot handoff from the SurfaceTexture thread; a second frame before the first is
     * consumed would overwrite the texture, so it throws instead.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Runs on the decoder's callback thread: it waits for the frame, latches it and copies it to
     * its own texture. Each copy goes to the front, so the list ends up in the reverse of arrival
     * order.
     */
    @Override
    public void onVideoDecode(long pts) {
        if (frameDrawer == null) {
            return;
        }
        eglCore.makeCurrent(eglSurface);
        awaitFrameAndRender(textureMatrix);
        int textureId = frameDrawer.copyTexture(textureMatrix);
        eglCore.makeNothingCurrent();

        PendingFrame frame = new PendingFrame();
        frame.timeUs = pts;
        frame.textureId = textureId;
        pendingFrames.add(0, frame);
    }

    /**
     * Draws every pending frame in list order, then empties the list; each texture is processed by
     * the sticker, given its filter time and submitted to the encoder.
     */
    @Override
    public void onVideoGopEnd() {
        eglCore.makeCurrent(eglSurface);
        for (PendingFrame frame : pendingFrames) {
            int textureId = frame.textureId;
            if (movingStick != null) {
                if (movingStickBuffer == null) {
                    movingStickBuffer = new PingPongFrameBuffer(videoWidth, videoHeight, false);
                }
                textureId = movingStick.process(movingStickBuffer, textureId, frame.timeUs);
            }
            if (hasFilterEffects) {
                markFilterEffectsApplied();
                // Filter timelines are looked up in milliseconds, e.g. 2,500,000 µs becomes 2500.
                ActiveFilter filter = filterEffects.findActiveFilter(frame.timeUs / 1000);
                if (filter != null) {
                    EffectClock.getInstance().setPosition(filter.offset);
                }
            }
            // Drawing and submitting happen only when the encoder has an input surface.
            if (surfaceSupported) {
                filterRenderer.setTextureId(textureId);
                filterRenderer.draw();
                if (pasterDrawer != null) {
                    pasterDrawer.draw();
                }
                // EGL takes nanoseconds, so 40,000 µs becomes 40,000,000 ns; swapBuffers then
                // hands the frame to the encoder.
                eglCore.setPresentationTime(eglSurface, frame.timeUs * 1000);
                eglCore.swapBuffers(eglSurface);
            }
            // Deletes the copied texture; a texture returned by the sticker belongs to
            // movingStickBuffer.
            deleteTexture(frame.textureId);
        }
        pendingFrames.clear();
        eglCore.makeNothingCurrent();
    }

    /**
     * Frames still pending when decoding ends are freed, then stopping the encoder leads to
     * onEncodeFinished.
     */
    @Override
    public void onVideoDecodeFinish(boolean interrupted) {
        LFLog.d(TAG, interrupted ? "Video decode interrupted." : "Video decode finish.");
        flushPendingFrames();
        videoDecodeFinished = true;
        videoEncoder.stop(interrupted);
    }

    /**
     * The encoder's output format; the muxer can start once this and any audio format have
     * arrived.
     */
    @Override
    public void onVideoFormatChange(MediaFormat format) {
        LFLog.d(TAG, "Video format arrive.");
        videoFormat = format;
        startMuxer();
    }

    // Drops the frames still pending and frees their textures
    private void flushPendingFrames() {
        eglCore.makeCurrent(eglSurface);
        for (PendingFrame frame : pendingFrames) {
            deleteTexture(frame.textureId);
        }
        pendingFrames.clear();
        eglCore.makeNothingCurrent();
    }

    /**
     * Waits in 500 ms slices and re-checks the flag, so early wakeups and interrupts just continue
     * the wait; updateTexImage runs after the lock is released.
     */
    private void awaitFrameAndRender(float[] matrix) {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            frameAvailable = false;
        }
        decodeTexture.updateTexImage(matrix);
    }

    // ---- VideoEncoder.EncodeCallback ----

    @Override
    public void onVideoData(ByteBuffer data, MediaCodec.BufferInfo info) {
        // Progress is pts * 100 / durationUs, e.g. 3,000,000 of 10,000,000 µs gives 30; with
        // background music it is reported only when not ahead of the audio, so the lower of the
        // two is shown.
        if (info.size <= 0) {
            return;
        }
        writeVideoSample(data, info);
        videoProgress = (int) (info.presentationTimeUs * 100 / durationUs);
        if (bgMusic != null) {
            if (videoProgress > audioProgress) {
                return;
            }
        }
        reportProgress(videoProgress);
    }

    /**
     * Audio still queued after the last video sample is written here, before tryFinish can release
     * the muxer.
     */
    @Override
    public void onEncodeFinished(boolean interrupt) {
        LFLog.d(TAG, interrupt ? "Video encode interrupted." : "Video encode finish.");
        videoEncodeFinished = true;
        interrupted = interrupt;
        if (hasAudio) {
            flushBufferedAudio();
        }
        tryFinish();
    }

    // ---- AudioTransformer.AudioSink ----

    @Override
    public void onAudioFormatChange(MediaFormat format) {
        // Audio format from the reversing transformer; the mixer path has its own callback for
        // this.
        LFLog.d(TAG, "Audio format arrive.");
        audioFormat = format;
        startMuxer();
    }

    @Override
    public void onAudioData(ByteBuffer data, MediaCodec.BufferInfo info) {
        // With a video track, reversed audio is always queued and reaches the muxer only via
        // flushAudioUpTo or onEncodeFinished; audio-only files are written directly.
        if (info.size <= 0) {
            return;
        }
        if (hasVideo) {
            bufferAudioSample(data, info);
        } else {
            writeAudioSample(data, info);
        }
    }

    @Override
    public void onAudioFinished(boolean interrupt) {
        // Finish callback for the reversing transformer; the mixer reports through audioListener
        // instead.
        LFLog.d(TAG, interrupt ? "Audio interrupted." : "Audio finish.");
        audioFinished = true;
        interrupted = interrupt;
        tryFinish();
    }

    // ---- ComposeTypes.ComposeListener (audioListener) ----

    public ComposeTypes.ComposeListener audioListener = new ComposeTypes.ComposeListener() {

        // Used only in background-music mode; the mixer's fraction becomes a percent, e.g. 0.42
        // gives 42, reported only when not ahead of video progress.
        @Override
        public void onProgress(float progress) {
            audioProgress = (int) (progress * 100);
            if (audioProgress <= videoProgress) {
                reportProgress(audioProgress);
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            LFLog.d(TAG, "Audio format arrive.");
            audioFormat = format;
            startMuxer();
        }

        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Mixer output goes straight to writeAudioSample rather than the queue, so it is
            // written as soon as the muxer runs.
            writeAudioSample(buffer, info);
        }

        @Override
        public void onFinished(boolean interrupt) {
            LFLog.d(TAG, interrupt ? "Audio interrupted." : "Audio finish.");
            audioFinished = true;
            interrupted = interrupt;
            tryFinish();
        }
    };

    /**
     * Same cloning as bufferVideoSample; both lists gain one entry together to stay in step.
     */
    private synchronized void bufferAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedChunk clone = MediaUtil.clone(buffer, info);
        bufferedAudioInfo.add(clone.info);
        bufferedAudioData.add(clone.data);
    }
}
