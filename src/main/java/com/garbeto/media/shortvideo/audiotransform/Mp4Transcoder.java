/*
 * Transcodes a media file into a new MP4. A video decoder renders into a SurfaceTexture, and GL
 * renderers apply crop, filters, mask and overlays before the video encoder consumes the frames.
 * An audio transformer, or a music composer when music is set, produces the audio, and one
 * MediaMuxer writes both streams. Callers set sizes, paths and effects, then call prepare, which
 * validates the input, builds the kept time segments and wires up codecs and GL objects, and then
 * start. Samples that arrive before the needed track formats are known wait in pending queues, and
 * finishIfDone releases everything and notifies the listener once every present track reports
 * completion.
 */
package com.garbeto.media.shortvideo.audiotransform;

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
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.codec.ColorFormat;
import com.garbeto.media.configuration.VideoConfiguration;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.FilterRenderer;
import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.gl.GlRenderer;
import com.garbeto.media.gl.TextureRenderer;
import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.shortvideo.effect.ActiveFilter;
import com.garbeto.media.shortvideo.effect.EffectClock;
import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.effect2.VideoInfo;
import com.garbeto.media.shortvideo.resample.AudioComposerFile;
import com.garbeto.media.shortvideo.resample.ComposeTypes;
import com.garbeto.media.shortvideo.resample.VideoEncoder;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Each prepare serves one run: releaseResources clears prepared, so start refuses to run again
 * until prepare has been called again.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Mp4Transcoder {
  private static final String TAG = "Mp4Transcoder";

  public static int DEFAULT_FRAME_WAIT_MS = 500;

  public Context context;
  public String inputPath;
  public String outputPath;
  public AudioTransformer audioTranscoder;
  public VideoCutDecoder videoDecoder;
  public VideoEncoder videoEncoder;
  public TranscodeListener listener;

  public MediaMuxer muxer;
  public int videoTrackIndex;
  public int audioTrackIndex;
  /**
   * Set only by startMuxerIfReady after tracks are added and the muxer has started; until then the
   * write methods divert samples into the pending queues.
   */
  public boolean muxerStarted;

  /**
   * The done flags and finished all start true so the first start passes its finished check; start
   * sets them false and the codec callbacks set them back.
   */
  public boolean videoDecodeDone = true;
  public boolean videoEncodeDone = true;
  public boolean audioDone = true;
  public boolean finished = true;
  public boolean interrupted = false;
  public boolean prepared;

  public MediaExtractor videoExtractor;
  public MediaExtractor audioExtractor;
  public int maxBitrate;
  public int targetWidth;
  public int targetHeight;
  public boolean hasAudio;
  public boolean hasVideo;

  // Encoded samples that arrive before the muxer has started wait in these queues.
  public LinkedList<ByteBuffer> pendingVideoBuffers;
  /**
   * Each info queue stays paired with its buffer queue: entries are added together and polled
   * together, so the n-th info describes the n-th buffer.
   */
  public LinkedList<MediaCodec.BufferInfo> pendingVideoInfos;
  public LinkedList<ByteBuffer> pendingAudioBuffers;
  public LinkedList<MediaCodec.BufferInfo> pendingAudioInfos;

  // OpenGL相关
  public EglCore eglCore;
  /**
   * Window surface on the encoder input surface when encodeSurfaceSupported is true, otherwise on
   * the surface of sourceTexture.
   */
  public EGLSurface eglSurface;
  public EffectRenderer sourceTexture;
  /**
   * Target of decoder output; its texture id is the input of renderTarget.
   */
  public EffectRenderer decoderTexture;
  public Surface encoderSurface;

  // Guards frameAvailable between the SurfaceTexture callback and the decode thread.
  public final Object lock = new Object();
  /**
   * Set by the SurfaceTexture callback and cleared by awaitFrameAndRender, always under lock.
   */
  public boolean frameAvailable;

  public MediaFormat videoFormat;
  public MediaFormat audioFormat;
  public int videoProgress = 0;
  public int audioProgress = 0;


  /**
   * Overwritten by updateTexImage for each frame and then passed to renderTarget.draw.
   */
  public float[] transformMatrix = GlBuffers.createIdentityMatrix();
  public TextureRenderer renderTarget;
  public Bitmap overlayBitmap;
  public com.garbeto.media.processor2.FrameProcessor frameFilter;
  public PingPongFrameBuffer filterFrame;
  public boolean beatSyncEnabled;
  public boolean beatSyncApplied;
  public FilterTimeline beatMap = new FilterTimeline();
  public FilterRenderer previewRenderer;
  public GlRenderer offscreenRenderer;
  public FrameProcessor extraRenderer;
  public FrameProcessor maskRenderer;
  public Bitmap maskBitmap;
  /**
   * Pixels subtracted from targetHeight for the preview viewport, input and output sizes when a
   * mask is set.
   */
  public int maskOffset;
  public float speed = 1.0f;
  public float volume = 1.0f;
  public boolean squareCrop = false;
  /**
   * Extra rotation in degrees added to the source rotation modulo 360; for example, a source
   * rotation of 270 plus 180 gives 90.
   */
  public int rotation;
  /**
   * True when the encoder accepted an input surface; it selects the direct GL path over the
   * offscreen GlRenderer path in setup, per frame and in start.
   */
  public boolean encodeSurfaceSupported = false;
  /**
   * Last value passed to the listener; reportProgress skips a value equal to it, and start resets
   * it to 0.
   */
  public int lastReportedProgress;

  public SlowEffect slowEffect;
  public RepeatEffect repeatEffect;
  public EffectConfig musicClip;
  public boolean hasMusic = false;
  public AudioComposerFile musicTranscoder;
  /**
   * Encoder callbacks: the output format starts the muxer once the other format is ready, each
   * encoded sample goes through writeVideoSample, and completion triggers finishIfDone.
   */
  public VideoEncoder.EncoderListener encoderListener = new VideoEncoder.EncoderListener() {
    @Override
    public void onOutputFormatChanged(MediaFormat format) {
      LFLog.d(TAG, "Video format arrive:" + format);
      videoFormat = format;
      startMuxerIfReady();
    }

    @Override
    public void onEncodedData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
      writeVideoSample(bb, bi);
      // Progress is derived from the sample time after writeVideoSample, so a slow-effect remap of
      // presentationTimeUs is already applied.
      videoProgress = toProgress(bi.presentationTimeUs);
      LFLog.d(TAG, "onVideoData mVideoProgress=" + videoProgress);
      // Video progress is reported only when it does not exceed audioProgress, and the audio
      // callbacks apply the mirror rule, so the reported value follows the slower stream.
      if (videoProgress <= audioProgress) {
        reportProgress(videoProgress);
      }
    }

    @Override
    public void onEncodingFinished(boolean interrupted) {
      LFLog.d(TAG, interrupted ? "Video encode interrupted." : "Video encode finish.");
      videoEncodeDone = true;
      Mp4Transcoder.this.interrupted = interrupted;
      // writePendingAudio only drains audio older than each video sample, so any audio still
      // queued after the last video frame is written here.
      if (hasAudio) {
        flushPendingAudio();
      }
      finishIfDone();
    }
  };
  /**
   * Raises frameAvailable for the decode thread waiting in awaitFrameAndRender. If the flag is
   * still set, the previous frame was never consumed, and it throws instead of silently losing
   * that frame.
   */
  public SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
      synchronized (lock) {
        if (frameAvailable) {
          throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
        }
        frameAvailable = true;
        lock.notifyAll();
      }
    }
  };
  /**
   * Runs once per decoded frame: it applies the repeat effect, waits for the frame to reach the GL
   * texture, renders through the effect chain and, on the surface path, submits the frame to the
   * encoder with its display time.
   */
  public VideoCutDecoder.VideoFrameListener decoderListener = new VideoCutDecoder.VideoFrameListener() {
    @Override
    public void onFrameAvailable(MediaCodec.BufferInfo bi) {

      long presentationTimeUs = bi.presentationTimeUs;
      long showPts = presentationTimeUs;
      if (null != repeatEffect) {
        long endPts = repeatEffect.getEndPts();
        // Once past the repeat end and with repeats still left, it bumps the count and seeks back
        // to the repeat start; this frame is not rendered.
        if (presentationTimeUs > endPts && !repeatEffect.isFinishRepeated()) {
          repeatEffect.increaseRepeatTime();
          videoDecoder.seek(repeatEffect.getStartPts());
          return;
        }
        // showPts is the timeline position after repeats, used for the encoder timestamp and the
        // beat-sync lookup.
        showPts = repeatEffect.getShowPts(presentationTimeUs);
        TimeRange first = segments.get(0);
        TimeRange last = segments.get(segments.size() - 1);
        // Decoding is aborted once the repeated timeline exceeds the span from the first segment
        // start to the last segment end; for example, segments spanning 0 to 10 s stop at a
        // showPts beyond 10 s.
        if (showPts - first.startUs > last.endUs - first.startUs) {
          videoDecoder.abort();
        }
      }
      // GL calls below need the context current on this decode thread, and it is released again at
      // the end of the callback.
      eglCore.makeCurrent(eglSurface);

      // Hand the decoded frame over to the editing pipeline, then copy the result
      // into the render target texture.
      awaitFrameAndRender(transformMatrix);
      // Must follow awaitFrameAndRender, which latched the new decoder image and refreshed
      // transformMatrix.
      renderTarget.draw(transformMatrix);
      int renderTextureId = renderTarget.getOutputTextureId();
      if (frameFilter != null) {
        // Created lazily on the first filtered frame, at render target size; releaseResources
        // frees it.
        if (filterFrame == null) {
          filterFrame = new PingPongFrameBuffer(renderTarget.getWidth(), renderTarget.getHeight(), false);
        }
        // The filter receives the decoder's original presentation time, not showPts.
        renderTextureId = frameFilter.process(filterFrame, renderTarget.getOutputTextureId(), bi.presentationTimeUs);
      }
      if (beatSyncEnabled) {
        markBeatSyncApplied();
        // showPts is in microseconds, so dividing by 1000 gives the millisecond position the
        // timeline is queried with.
        ActiveFilter active = beatMap.findActiveFilter(showPts / 1000);
        if (active != null) {
          EffectClock.getInstance().setPosition(active.offset);
        }
      }
      if (encodeSurfaceSupported) {
        // The encoder can draw directly onto the effect pipeline output surface.
        previewRenderer.setTextureId(renderTextureId);
        previewRenderer.draw();
        if (extraRenderer != null) {
          extraRenderer.draw();
        }
        if(maskRenderer != null){
          maskRenderer.draw();
        }

        // EGL presentation time is in nanoseconds, so the microsecond showPts is multiplied by
        // 1000.
        eglCore.setPresentationTime(eglSurface, showPts * 1000);
        eglCore.swapBuffers(eglSurface);
      }
      eglCore.makeNothingCurrent();
    }

    @Override
    public void onFinished(boolean interrupted) {
      LFLog.d(TAG, interrupted ? "Video decode interrupted." : "Video decode finish.");
      videoDecodeDone = true;
      // The end of decoding drives the end of encoding with the same interrupted flag; the encoder
      // listener's onEncodingFinished follows.
      videoEncoder.stopEncoding(interrupted);
    }

  };

  private void notifyInterrupted() {
    if (listener != null) {
      listener.onInterrupted();
    }
  }

  private void notifyFinished() {
    if (listener != null) {
      listener.onFinished();
    }
  }

  /**
   * Sink for the non-music audio path: it drops out-of-order samples, writes the rest and tracks
   * audio progress.
   */
  public AudioTransformer.AudioSink audioListener = new AudioTransformer.AudioSink() {
    public long lastPts;

    @Override
    public void onAudioData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
      long pts = bi.presentationTimeUs;
      // Samples whose time is not after the previous one are dropped; because lastPts starts at 0,
      // a first sample at time 0 is dropped as well.
      if (pts <= lastPts) {
        return;
      }
      lastPts = pts;
      writeAudioSample(bb, bi);
      audioProgress = toProgress(bi.presentationTimeUs);
      if (audioProgress <= videoProgress) {
        reportProgress(audioProgress);
      }
    }

    @Override
    public void onAudioFinished(boolean audioInterrupted) {
      LFLog.d(TAG, audioInterrupted ? "Audio interrupted." : "Audio finish.");
      audioDone = true;
      // The last track to finish sets interrupted, and that value decides which listener method
      // finishIfDone calls.
      interrupted = audioInterrupted;
      finishIfDone();
    }

    @Override
    public void onAudioFormatChange(MediaFormat mediaFormat) {
      LFLog.d(TAG, "Audio format arrive:" + mediaFormat);
      audioFormat = mediaFormat;
      startMuxerIfReady();
    }
  };
  /**
   * True: segments are used as given, or the whole duration when empty. False: segments are
   * derived from timeRanges as the gaps between them.
   */
  public boolean segmentsContinuous = true;
  public String timeRangeDesc;
  /**
   * Each entry is a {start, end} pair in microseconds; hasValidTimeRanges checks the shape and
   * order before buildSegments uses them.
   */
  public List<Long[]> timeRanges = new ArrayList<>();

  /**
   * Fills segments, totalDuration and timeRangeDesc from the input duration in microseconds.
   * setupVideoTrack calls it, so it must run before setupAudioTrack hands segments to the audio
   * transformer.
   */
  private void buildSegments(long totalUs) {
    if (null == segments) {
      segments = new ArrayList<>();
    }

    totalDuration = 0;
    timeRangeDesc = "";
    // In continuous mode with no preset segments, the whole file is one segment, for example 0 to
    // 10,000,000 µs with a totalDuration of 10,000,000.
    if (segmentsContinuous) {
      if (segments.size() == 0) {
        segments.add(new TimeRange(0, totalUs));
        timeRangeDesc += "0-" + totalUs;
        totalDuration += totalUs;
      } else {
        for (TimeRange range : segments) {
          timeRangeDesc += ";" + range.startUs + "-" + range.endUs;
          totalDuration += range.durationUs;
        }
      }
    } else {
      // Gap mode, traced with totalUs 10 s and timeRanges {0,2 s},{5 s,6 s}: the first pair starts
      // at 0, so start becomes 2 s; the second pair adds 2–5 s and, being last, 6–10 s, for a
      // totalDuration of 7 s.
      long start = 0, end = 0;
      for (int i = 0; i < timeRanges.size(); i++) {
        Long[] ts = timeRanges.get(i);
        // A first range starting at 0 leaves no leading gap, so only its end is kept as the next
        // gap start.
        if (i == 0 && start == ts[0]) {// 第一条时间是0
          start = ts[1];
          if (timeRanges.size() - 1 == i && ts[1] < totalUs) {
            segments.add(new TimeRange(ts[1], totalUs));
            timeRangeDesc += "," + ts[1] + "-" + totalUs;
            totalDuration += (totalUs - ts[1]);
          }
          continue;
        }
        // Each range's start closes the gap opened by the previous range's end; with a first range
        // of {1 s,2 s}, this adds 0–1 s.
        end = ts[0];
        segments.add(new TimeRange(start, end));
        totalDuration += (end - start);
        timeRangeDesc += "," + start + "-" + end;
        start = ts[1];
        // After the last range, any tail up to totalUs becomes a final segment; a last range
        // ending at totalUs adds nothing.
        if (timeRanges.size() - 1 == i && ts[1] < totalUs) {
          segments.add(new TimeRange(ts[1], totalUs));
          totalDuration += (totalUs - ts[1]);
          timeRangeDesc += "," + ts[1] + "-" + totalUs;
        }
      }
    }
  }

  /**
   * Kept ranges of the source in microseconds, in order; toProgress and the repeat abort check
   * read its first and last entries.
   */
  public ArrayList<TimeRange> segments = new ArrayList<>();
  /**
   * Sum of segment lengths in microseconds and the divisor in toProgress.
   */
  public long totalDuration;
  /**
   * Callbacks for the music path, mirroring audioListener: formats start the muxer, buffers are
   * written, and completion feeds finishIfDone.
   */
  public ComposeTypes.ComposeListener musicListener = new ComposeTypes.ComposeListener() {
    @Override
    public void onProgress(float progress) {
      // The composer's fractional progress is scaled to a percentage; for example, 0.42 becomes
      // 42.
      audioProgress = (int) (progress * 100);
      LFLog.d(TAG, "mAudioProgress:" + audioProgress);
      if (audioProgress <= videoProgress) {
        reportProgress(audioProgress);
      }
    }

    @Override
    public void onFinished(boolean interrupted) {
      LFLog.d(TAG, interrupted ? "Audio interrupted." : "Audio finish.");
      audioDone = true;
      Mp4Transcoder.this.interrupted = interrupted;
      finishIfDone();
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
      LFLog.d(TAG, "Audio format arrive:" + format);
      audioFormat = format;
      startMuxerIfReady();
    }

    @Override
    public void onBuffer(ByteBuffer bb, MediaCodec.BufferInfo info) {
      // Empty buffers, such as an end-of-stream marker, are not written.
      if (info.size > 0) {
        writeAudioSample(bb, info);
      }
    }
  };


  public Mp4Transcoder(Context context) {
    this.context = context;
  }

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public void setMaxBitrate(int maxBitrate) {
    this.maxBitrate = maxBitrate;
  }

  public void setTargetSize(int width, int height) {
    this.targetWidth = width;
    this.targetHeight = height;
  }

  public boolean rectClipEnabled = false;
  public boolean maskEnabled = false;
  public float cropExtraHeight;
  public float cropOffsetY;
  public float cropOffsetX;
  public float cropExtraWidth;

  public int sourceWidth;
  public int sourceHeight;

  public void setOverlayBitmap(Bitmap bitmap) {
    this.overlayBitmap = bitmap;
  }

  public void setMask(Bitmap bitmap, int maskOffset) {
    this.maskOffset = maskOffset;
    this.maskEnabled = true;
    this.maskBitmap = bitmap;
  }

  public void setExtraRenderer(FrameProcessor renderer) {
    this.extraRenderer = renderer;
  }

  /**
   * Works on a clone with the repeat count reset. A repeat effect and a slow effect exclude each
   * other, so setting one clears the other.
   */
  public void setRepeatEffect(RepeatEffect repeatEffect) {
    if (repeatEffect == null) {
      return;
    }
    this.repeatEffect = repeatEffect.clone();
    this.repeatEffect.resetRepeat();
    slowEffect = null;
  }

  public void setSlowEffect(SlowEffect slowEffect) {
    if (slowEffect == null) {
      return;
    }
    this.slowEffect = slowEffect;
    repeatEffect = null;
  }

  /**
   * Only effects that are a processor2 FrameProcessor are accepted; anything else is ignored, and
   * a copy is stored.
   */
  public void setEffect(MovingStick effect) {
    if (!(effect instanceof com.garbeto.media.processor2.FrameProcessor)) {
      return;
    }
    this.frameFilter = ((com.garbeto.media.processor2.FrameProcessor) effect).copy();
  }

  /**
   * Enables beat sync; each rendered frame then looks up the active filter at its show time in
   * this timeline.
   */
  public synchronized void setTimeline(FilterTimeline timeline) {
    this.beatMap = timeline;
    beatSyncEnabled = true;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  /**
   * A null clip is ignored. Otherwise setupAudioTrack uses the music composer instead of the plain
   * audio transformer.
   */
  public void setMusic(EffectConfig musicClip) {
    if (musicClip == null) {
      return;
    }
    this.musicClip = musicClip;
    hasMusic = true;
  }

  public void setListener(TranscodeListener listener) {
    this.listener = listener;
  }

  public void setPaths(String inputPath, String outputPath) {
    this.inputPath = inputPath;
    this.outputPath = outputPath;
  }

  /**
   * A null or empty list is valid. Each pair must have two values with 0 ≤ start ≤ end, and each
   * end must not be below the previous end; for example, {0,2},{5,6} passes, while {5,6},{1,3}
   * fails because 3 < 6.
   */
  private boolean hasValidTimeRanges() {
    if (timeRanges != null && timeRanges.size() != 0) {
      long start = 0;
      for (int i = 0; i < timeRanges.size(); i++) {
        Long[] ts = timeRanges.get(i);
        if (ts == null || ts.length != 2 || ts[0] > ts[1] || ts[0] < 0) {
          return false;
        }
        if (ts[1] < start) {
          return false;
        }
        start = ts[1];
      }
    }
    return true;
  }

  /**
   * Validates settings, opens two extractors, creates the muxer and sets up the video and then the
   * audio track. It returns 10000 on success and another code on each failure, releasing whatever
   * was created before returning.
   */
  public int prepare() throws IOException {
    LFLog.d(TAG, "prepare start.");

    // Cleared first, so a failed prepare leaves start refusing to run.
    prepared = false;

    if (targetHeight == 0 || targetWidth == 0) {
      LFLog.d(TAG, "Prepare fail, error size");
      return 10003;
    }

    if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
      LFLog.d(TAG, "Prepare fail, error path");
      return 10001;
    }

    File input = new File(inputPath);
    if (!input.exists()) {
      LFLog.d(TAG, "Prepare fail, error input file");
      return 10001;
    }
    if (!hasValidTimeRanges()) {
      LFLog.d(TAG, "Prepare fail, error time");
      return 10002;
    }


    // Audio and video use separate extractors, so each track is read with its own position; a
    // failure leaves the track index at -1 instead of aborting.
    int audioTrack = -1;
    try {
      audioExtractor = MediaUtil.createExtractor(inputPath);
      audioTrack = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
    } catch (Exception e) {
      LFLog.e(TAG, "get audio track error:" + Log.getStackTraceString(e));
    }

    int videoTrack = -1;
    try {
      videoExtractor = MediaUtil.createExtractor(inputPath);
      videoTrack = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
    } catch (Exception e) {
      LFLog.e(TAG, "get video track error:" + Log.getStackTraceString(e));
    }

    // An input only fails here when neither track was found; a single missing track is handled
    // later.
    if (audioTrack == -1 && videoTrack == -1) {
      LFLog.d(TAG, "Prepare fail, no track");
      releaseResources();
      return 10004;
    }

    try {
      muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    } catch (Exception e) {
      e.printStackTrace();
      LFLog.d(TAG, "Prepare fail, fai to start muxer");
      releaseResources();
      return 10007;
    }

    // Video setup must come first because it builds segments and timeRangeDesc, which audio setup
    // passes on. When there is no video track it returns 10008, so an audio-only input ends
    // prepare here.
    int ret = setupVideoTrack(videoTrack);
    if (ret != 10000) {
      releaseResources();
      return ret;
    }
    setupAudioTrack(audioTrack);

    // The pending queues are created only after successful setup; the write methods rely on them
    // existing once start runs.
    pendingVideoBuffers = new LinkedList<>();
    pendingVideoInfos = new LinkedList<>();
    pendingAudioBuffers = new LinkedList<>();
    pendingAudioInfos = new LinkedList<>();

    prepared = true;
    LFLog.d(TAG, "prepare success");
    return 10000;
  }


  /**
   * Sets hasAudio when an audio track exists and builds one of two producers: the music composer
   * when music is set, or an AudioTransformer limited to segments and scaled by speed.
   */
  private void setupAudioTrack(int audioTrack) throws IOException {
    // Audio
    MediaFormat audioFormatRet = null;
    if (audioTrack != -1) {
      hasAudio = true;
      audioFormatRet = audioExtractor.getTrackFormat(audioTrack);
      LFLog.d(TAG, "Copy audio, format:" + audioFormatRet);
      MetaDataBuilder.getInstance().putInGroup(
          MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
          "audioFormat",
          audioFormatRet.toString());
    }
    MetaDataBuilder.getInstance().putInGroup(
        MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
        "audioTrack", String.valueOf(audioTrack));
    if (hasAudio) {
      if (hasMusic) {
        // Only the input duration feeds musicDuration. It stays 0 when the path is empty, the file
        // is missing or the duration key is empty.
        long musicDuration = 0;
        if (!TextUtils.isEmpty(inputPath)) {
          File inputFile = new File(inputPath);
          if (inputFile.exists()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(inputFile.getAbsolutePath());
            int inputWidth = 0;
            int inputHeight = 0;
            long inputDuration = 0;
            int inputRotation = 0;
            int inputBitrate = 0;
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
              inputWidth = Integer.valueOf(width);
            }
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
              inputHeight = Integer.valueOf(height);
            }
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
              inputDuration = Long.valueOf(duration);
            }
            String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
              inputBitrate = Integer.valueOf(bitrate);
            }
            String videoRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(videoRotation)) {
              inputRotation = Integer.valueOf(videoRotation);
            }
            mmr.release();
            // METADATA_KEY_DURATION is reported in milliseconds, so musicDuration is in
            // milliseconds.
            musicDuration = inputDuration;
          }
        }
        musicTranscoder = new AudioComposerFile(context, audioExtractor, musicClip, musicDuration);
        musicTranscoder.setListener(musicListener);
        musicTranscoder.setVolume(volume, musicClip.volume);
        musicTranscoder.prepare();
        MetaDataBuilder.getInstance().putInGroup(
            MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
            "music", volume + ":" + musicClip.volume + "," + musicClip.startPts + "-" + musicClip.endPts);
      } else {
        // The transformer reads the same segments the video decoder uses, so audio and video cut
        // the same ranges.
        audioTranscoder = new AudioTransformer(audioExtractor, audioFormatRet);
        audioTranscoder.setRanges(segments);
        audioTranscoder.setSink(audioListener);
        audioTranscoder.setSpeed(speed);
        // For MPEG audio input the transformer is told to force decoding.
        if(audioFormatRet.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_MPEG)){
          audioTranscoder.setForceDecode(true);
        }
        MetaDataBuilder.getInstance().putInGroup(
            MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
            "audio", speed + timeRangeDesc);
      }
    }
  }

  /**
   * Builds segments from the source duration, picks the output configuration, creates the decoder
   * and encoder, and sets up EGL and the renderer chain for either the encoder-surface path or the
   * offscreen path. Returns 10000, 10005 or 10006 on codec errors, or 10008 when there is no video
   * track.
   */
  private int setupVideoTrack(int videoTrack) throws IOException {
    VideoInfo videoInfo = new VideoInfo(inputPath, false);
    sourceWidth = videoInfo.getWidth();
    sourceHeight = videoInfo.getHeight();
    // VideoInfo duration is multiplied by 1000 to get the microseconds used by segments.
    buildSegments(videoInfo.getDuration() * 1000L);
    int videoRotation = videoInfo.getRotation();
    int videoBitrate = videoInfo.getBitrate();
    // Scaled down by 1000 before being compared with maxBitrate, and the smaller of the two is
    // passed to the configuration.
    videoBitrate = videoBitrate / 1000;
    MetaDataBuilder.getInstance().putInGroup(
        MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
        "org-size", sourceWidth + "x" + sourceHeight);
    MetaDataBuilder.getInstance().putInGroup(
        MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
        "deg-br", videoRotation + "-" + videoBitrate);
    // videoRotation from here on is the effective rotation and drives the width/height swaps
    // below.
    videoRotation = (videoRotation + rotation) % 360;
    VideoConfiguration outputConfig = null;
    if (rectClipEnabled || maskEnabled) {
      // Rect clip and mask use their own configuration without the rotation and square-crop
      // arguments.
      outputConfig = MediaUtil.createVideoConfigurationForRectClip(videoInfo, targetWidth, targetHeight, maxBitrate > videoBitrate ? videoBitrate : maxBitrate);
    } else {
      outputConfig = MediaUtil.createVideoConfiguration(videoInfo, targetWidth, targetHeight, maxBitrate > videoBitrate ? videoBitrate : maxBitrate, rotation, squareCrop);
    }

    if (videoTrack != -1) {
      hasVideo = true;
      MediaFormat videoFormatRet = videoExtractor.getTrackFormat(videoTrack);
      // The combined rotation is written to the decoder format only when an extra rotation was
      // requested.
      if (rotation > 0) {
        videoFormatRet.setInteger("rotation-degrees", videoRotation);
      }
      LFLog.d(TAG, "Copy video format:" + videoFormatRet);

      MediaFormat mediaFormat = MediaUtil.getVideoFormat(outputConfig);

      MetaDataBuilder.getInstance().putInGroup(
          MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
          "vid-form", videoFormatRet.toString());


      if (hasVideo) {
        MediaCodec decoder;

        String mime = videoFormatRet.getString(MediaFormat.KEY_MIME);
        try {
          decoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
          LFLog.d(TAG, "Prepare video fail, can not init decode MediaCodec:" + Log.getStackTraceString(e));
          return 10005;
        }

        mime = MediaUtil.getMimeTypeFor(mediaFormat);
        MediaCodec encoder;
        try {
          encoder = MediaCodec.createEncoderByType(mime);
        } catch (IOException e) {
          decoder.release();
          LFLog.d(TAG, "Prepare fail, can not init encode MediaCodec:" + Log.getStackTraceString(e));
          return 10006;
        }
        // Configured for surface input first; if creating the input surface throws, the catch
        // rebuilds the encoder for buffer input.
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoEncoder = new VideoEncoder(encoder);
        try {
          encoderSurface = videoEncoder.createInputSurface();
          encodeSurfaceSupported = true;
        } catch (Throwable t) {
          try {
            encoder.release();
          } catch (Throwable e) {
            //ignor
          }
          try {
            encoder = MediaCodec.createEncoderByType(mime);
          } catch (IOException e) {
            //ignor
          }
          encodeSurfaceSupported = false;
          encoderSurface = null;
          int colorFormat = ColorFormat.getSupportedColorFormat();
          mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
          encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
          videoEncoder = new VideoEncoder(encoder);
          videoEncoder.setBitrate(mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE));

          LFLog.d(TAG, "get encode surface fail:" + Log.getStackTraceString(t));
        }
        MetaDataBuilder.getInstance().putInGroup(
            MetaDataBuilder.getInstance().getValue("key_desc_parent_transcode"),
            "srf-sup", encodeSurfaceSupported ? "1" : "0");
        eglCore = new EglCore();
        // The EGL window surface is the encoder input surface on the surface path, or the surface
        // of a new sourceTexture otherwise.
        eglSurface = encodeSurfaceSupported && encoderSurface != null ? eglCore.createWindowSurface(encoderSurface) : eglCore.createWindowSurface((sourceTexture = new EffectRenderer()).getSurface());
        eglCore.makeCurrent(eglSurface);

        decoderTexture = new EffectRenderer();
        decoderTexture.setOnFrameAvailableListener(frameAvailableListener);
        // The decoder renders into decoderTexture, whose frame callback drives
        // awaitFrameAndRender.
        decoder.configure(videoFormatRet, decoderTexture.getSurface(), null, 0);
        videoDecoder = new VideoCutDecoder(videoExtractor, decoder);
        videoDecoder.setRanges(segments);

        // Create the intermediate GL texture before constructing the pipeline sink.
        renderTarget = new TextureRenderer();
        renderTarget.setInputTextureId(decoderTexture.getTextureId());
        renderTarget.setSize(sourceWidth, sourceHeight);

        // renderTarget is initialised while the EGL context is current, before any renderer that
        // takes its output texture id.
        renderTarget.init();
        int outputWidth = MediaUtil.getVideoSize(outputConfig.width);
        int outputHeight = MediaUtil.getVideoSize(outputConfig.height);

        // Surface path: previewRenderer draws straight into the encoder surface each frame, so its
        // input size, output size and viewport decide the framing.
        if (encodeSurfaceSupported) {
          previewRenderer = new FilterRenderer();
          if (squareCrop) {
            previewRenderer.setInputSize(outputWidth, outputWidth);
          } else if (videoRotation == 90 || videoRotation == 270) {
            previewRenderer.setInputSize(sourceHeight, sourceWidth);
          } else {
            previewRenderer.setInputSize(sourceWidth, sourceHeight);
          }
          previewRenderer.setOutputSize(outputWidth, outputHeight);

          // With a mask, the preview occupies targetWidth by targetHeight minus maskOffset, for
          // example 720 by 1180 for a 1280 target and a 100 offset, and maskRenderer draws over
          // the full target.
          if (maskEnabled) {
            maskRenderer = new FrameProcessor();
            maskRenderer.setSize(targetWidth, targetHeight);
            maskRenderer.setBitmap(maskBitmap);
            maskRenderer.init();

            previewRenderer.setViewportEnabled(true);
            previewRenderer.setViewport(0, 0, targetWidth, targetHeight - maskOffset);
            previewRenderer.setInputSize(targetWidth, targetHeight - maskOffset);
            previewRenderer.setOutputSize(targetWidth, targetHeight - maskOffset);

          }

          // Rect clip maps the crop rectangle to texture coordinates and restricts the viewport to
          // a portrait rectangle built from the clip width and height.
          if (rectClipEnabled) {
            int width, height;
            if (videoRotation == 90 || videoRotation == 270) {
              width = sourceHeight;
              height = sourceWidth;
            } else {
              width = sourceWidth;
              height = sourceHeight;
            }
            int clipHeight = MediaUtil.getVideoSize(outputHeight);
            int clipWidth = MediaUtil.getVideoSize(outputWidth);
            float originShowHeight = height;
            // Traced with a 720x1280 source, cropOffsetX 0, cropOffsetY 280, cropExtraWidth 720
            // and cropExtraHeight 720: visibleHeight is 1000, left 0, top 0.78125, right 1 and
            // bottom 0.21875.
            float visibleHeight = originShowHeight - cropOffsetY;
            float left = cropOffsetX / (float) width;
            float top = visibleHeight / originShowHeight;
            float right = (cropOffsetX + cropExtraWidth) / (float) width;
            float bottom = (visibleHeight - cropExtraHeight) / originShowHeight;
            //x1,y1, x1,y2, x2,y1, x2,y2
            float[] textureArray = {
                left, top, left, bottom,
                right, top, right, bottom
            };
            previewRenderer.setTextureCoordinates(GlBuffers.toFloatBuffer(textureArray));

            previewRenderer.setViewportEnabled(true);
            previewRenderer.setViewport(0, 0, Math.min(clipWidth, clipHeight), Math.max(clipWidth, clipHeight));
          } else if (squareCrop) {
            int currentOutputWidth;
            int currentOutputHeight;
            if (sourceWidth > sourceHeight) {
              currentOutputHeight = MediaUtil.getVideoSize(outputWidth * sourceHeight / sourceWidth);
              currentOutputWidth = outputWidth;
            } else {
              currentOutputHeight = outputHeight;
              currentOutputWidth = MediaUtil.getVideoSize(outputHeight * sourceWidth / sourceHeight);
            }
            previewRenderer.setViewportEnabled(true);
            // When the displayed frame is portrait, the offset is applied on x with a tall
            // viewport; otherwise it is applied on y with a wide viewport.
            if (sourceWidth > sourceHeight && (videoRotation == 90 || videoRotation == 270)
                || sourceWidth < sourceHeight && videoRotation == 0) {
              previewRenderer.setViewport(Math.abs(currentOutputWidth - currentOutputHeight) / 2, 0, Math.min(currentOutputWidth, currentOutputHeight), Math.max(currentOutputWidth, currentOutputHeight));
            } else {
              previewRenderer.setViewport(0, Math.abs(currentOutputWidth - currentOutputHeight) / 2, Math.max(currentOutputWidth, currentOutputHeight), Math.min(currentOutputWidth, currentOutputHeight));
            }
          } else {
            // Without a crop, the input size is swapped for 90 or 270 degrees so the rotated frame
            // keeps its aspect.
            if (videoRotation == 90 || videoRotation == 270) {
              previewRenderer.setInputSize(sourceHeight, sourceWidth);
            } else {
              previewRenderer.setInputSize(sourceWidth, sourceHeight);
            }
          }
          previewRenderer.setTextureId(renderTarget.getOutputTextureId());
          previewRenderer.setBitmap(overlayBitmap);
          previewRenderer.init();
          markBeatSyncApplied();

          if (extraRenderer != null) {
            extraRenderer.setSize(outputWidth, outputHeight);
            extraRenderer.init();
          }
        } else {
          // Offscreen path: GlRenderer reads the render target texture and is started here;
          // VideoEncoder is given the output size for buffer input.
          offscreenRenderer = new GlRenderer(renderTarget.getOutputTextureId(), overlayBitmap);
          if (videoRotation == 90 || videoRotation == 270) {
            if (squareCrop) {
              offscreenRenderer.setInputSize(outputHeight, outputWidth);
            } else {
              offscreenRenderer.setInputSize(sourceHeight, sourceWidth);
            }
          } else {
            if (squareCrop) {
              offscreenRenderer.setInputSize(outputHeight, outputHeight);
            } else {
              offscreenRenderer.setInputSize(sourceWidth, sourceHeight);
            }
          }
          offscreenRenderer.setOutputSize(outputWidth, outputHeight);
          if (squareCrop) {
            int currentOutputWidth;
            int currentOutputHeight;
            if (sourceWidth > sourceHeight) {
              currentOutputHeight = MediaUtil.getVideoSize(outputWidth * sourceHeight / sourceWidth);
              currentOutputWidth = outputWidth;
            } else {
              currentOutputHeight = outputHeight;
              currentOutputWidth = MediaUtil.getVideoSize(outputHeight * sourceWidth / sourceHeight);
            }
            offscreenRenderer.setViewportEnabled(true);
            offscreenRenderer.setCropEnabled(true);

            if (sourceWidth > sourceHeight && (videoRotation == 90 || videoRotation == 270)
                || sourceWidth < sourceHeight && videoRotation == 0) {
              offscreenRenderer.setViewport(Math.abs(currentOutputWidth - currentOutputHeight) / 2, 0, Math.min(currentOutputWidth, currentOutputHeight), Math.max(currentOutputWidth, currentOutputHeight));
            } else {
              offscreenRenderer.setViewport(0, Math.abs(currentOutputWidth - currentOutputHeight) / 2, Math.max(currentOutputWidth, currentOutputHeight), Math.min(currentOutputWidth, currentOutputHeight));
            }
          }
          // The encoder is sized from the output configuration, which matches the renderer output
          // size set above.
          videoEncoder.setSize(outputWidth, outputHeight);
          offscreenRenderer.setFlipEnabled(false);

          if (extraRenderer != null) {
            extraRenderer.setSize(outputWidth, outputHeight);
            offscreenRenderer.setOverlayRenderer(extraRenderer);
          }
          offscreenRenderer.start();
        }
        // Listeners are attached after all GL objects exist, so callbacks always find the
        // renderers ready.
        videoEncoder.setListener(encoderListener);
        videoDecoder.setListener(decoderListener);
        eglCore.makeNothingCurrent();

      }
      return 10000;
    }

    // Reached only when no video track was selected.
    return 10008;
  }

  /**
   * Ignored unless prepare succeeded and no run is active. It resets the run state, then starts
   * the decoder and encoder and the chosen audio producer.
   */
  public void start() {
    LFLog.d(TAG, "start.");
    if (!prepared) {
      LFLog.d(TAG, "It haven't prepared before.");
      return;
    }
    if (!finished) {
      LFLog.d(TAG, "Transformer already in transforming.");
      return;
    }

    // The muxer is started lazily by startMuxerIfReady once the needed formats arrive.
    muxerStarted = false;

    videoDecodeDone = false;
    videoEncodeDone = false;
    audioDone = false;
    finished = false;
    interrupted = false;
    lastReportedProgress = 0;

    if (hasVideo) {
      videoDecoder.startDecoding();
      // The argument is true on the buffer-input fallback path.
      videoEncoder.startEncoding(!encodeSurfaceSupported);
    }

    if (hasAudio) {
      if (hasMusic) {
        musicTranscoder.start();
      } else {
        audioTranscoder.start();
      }
    }

  }

  /**
   * Asks the running video decoder and audio transcoders to stop.
   */
  public void stop() {
    LFLog.d(TAG, "stop.");

    // This only requests the stop; completion still arrives through the decoder and audio
    // callbacks, which end in finishIfDone.
    if (!videoDecodeDone && hasVideo && videoDecoder != null) {
      videoDecoder.requestStop();
    }
    if (!audioDone && hasAudio) {
      if (audioTranscoder != null) {
        audioTranscoder.stopExtract();
      }
      if (musicTranscoder != null) {
        musicTranscoder.stop();
      }
    }
  }

  /**
   * Adds tracks and starts the muxer only when every present track has its format, and only once.
   * If adding the audio track throws, audio is dropped and the file is written with video only.
   */
  private synchronized void startMuxerIfReady() {
    if (muxerStarted || (videoFormat == null && hasVideo)
        || (audioFormat == null && hasAudio)) {
      return;
    }

    if (hasVideo) {
      videoTrackIndex = muxer.addTrack(videoFormat);
    }
    if (hasAudio) {
      // The audio track is added after the video track, so video gets the first track index.
      try {
        audioTrackIndex = muxer.addTrack(audioFormat);
      } catch (Exception e) {
        LFLog.e(TAG, "audio track error:" + Log.getStackTraceString(e));
        audioTrackIndex = 0;
        audioFormat = null;
        hasAudio = false;
      }
    }
    muxer.start();
    muxerStarted = true;
    LFLog.d(TAG, "Muxer start.");

    // Only queued video is flushed when video exists; queued audio is drained later by
    // writePendingAudio or at the end of encoding, keeping samples ordered by time.
    if (hasVideo) {
      flushPendingVideo();
    } else if (hasAudio) {
      flushPendingAudio();
    }
    LFLog.d(TAG, "Buffer End");
  }

  /**
   * Writes all queued video in arrival order; entries with size 0 are dropped.
   */
  private synchronized void flushPendingVideo() {
    MediaCodec.BufferInfo bi;
    while ((bi = pendingVideoInfos.poll()) != null) {
      ByteBuffer bb = pendingVideoBuffers.poll();
      if (bi.size > 0) {
        muxer.writeSampleData(videoTrackIndex, bb, bi);
      }
    }
  }

  /**
   * Writes all queued audio; entries with size 0 or a negative time are skipped.
   */
  private synchronized void flushPendingAudio() {
    MediaCodec.BufferInfo bi;
    while ((bi = pendingAudioInfos.poll()) != null) {
      ByteBuffer bb = pendingAudioBuffers.poll();
      if (bi.size > 0 && bi.presentationTimeUs >= 0) {
        muxer.writeSampleData(audioTrackIndex, bb, bi);
      }
    }
  }

  /**
   * Runs from each completion callback, and the finished flag makes it act only once. It waits
   * until every present track is done, then releases resources and reports either an interruption
   * or completion.
   */
  private synchronized void finishIfDone() {
    if (finished) {
      return;
    }
    // A track that is absent does not block completion; for example, without audio only
    // videoEncodeDone matters.
    if ((hasVideo && !videoEncodeDone) || (hasAudio && !audioDone)) {
      return;
    }
    finished = true;

    // Releasing before notifying means the listener sees a closed output file.
    releaseResources();
    if (interrupted) {
      LFLog.d(TAG, "interrupted.");
      notifyInterrupted();
    } else {
      LFLog.d(TAG, "finish.");
      notifyFinished();
    }
  }

  /**
   * Releases extractors, queues, GL objects, the encoder surface, the muxer and textures, nulling
   * each so a repeated call is harmless. prepare also calls it on failure.
   */
  private void releaseResources() {
    LFLog.d(TAG, "clear.");
    prepared = false;
    if (audioExtractor != null) {
      audioExtractor.release();
      audioExtractor = null;
    }
    if (videoExtractor != null) {
      videoExtractor.release();
      videoExtractor = null;
    }
    if (pendingVideoInfos != null) {
      pendingVideoInfos.clear();
      pendingVideoInfos = null;
    }
    if (pendingAudioBuffers != null) {
      pendingAudioBuffers.clear();
      pendingAudioBuffers = null;
    }
    if (pendingAudioInfos != null) {
      pendingAudioInfos.clear();
      pendingAudioInfos = null;
    }

    if (null != filterFrame) {
      filterFrame.release();
      filterFrame = null;
    }

    if (null != frameFilter) {
      frameFilter.release();
      frameFilter = null;
    }

    // The EGL surface is destroyed before its EglCore is released.
    if (null != eglSurface) {
      eglCore.destroySurface(eglSurface);
      eglSurface = null;
    }

    if (null != eglCore) {
      eglCore.release();
      eglCore = null;
    }

    if (null != encoderSurface) {
      encoderSurface.release();
      encoderSurface = null;
    }

    if (null != muxer) {
      muxer.release();
      muxer = null;
    }

    if (null != decoderTexture) {
      decoderTexture.release();
      decoderTexture = null;
    }
    if (null != sourceTexture) {
      sourceTexture.release();
      sourceTexture = null;
    }

    if (null != renderTarget) {
      renderTarget.release();
      renderTarget = null;
    }
  }

  /**
   * Current processing progress in percentage.
   */
  private void reportProgress(int currentProgress) {
    synchronized (this) {
      // Progress values are integers, so this skips only a repeat of the last value; any change,
      // even a drop, is reported.
      if (Math.abs(currentProgress - lastReportedProgress) < 1) {
        return;
      }
      lastReportedProgress = currentProgress;
      LFLog.d(TAG, "Progress: " + lastReportedProgress);
      if (listener != null) {
        listener.onProgress(lastReportedProgress);
      }
    }
  }

  /**
   * Writes queued audio whose time is before the given video sample, keeping the muxer input
   * roughly interleaved by time.
   */
  private synchronized void writePendingAudio(MediaCodec.BufferInfo bi) {
    MediaCodec.BufferInfo audioBufferInfo;
    // For example, with queued audio at 0, 20 and 40 ms and a video sample at 33 ms, the 0 and 20
    // ms samples are written and 40 ms stays queued.
    while ((audioBufferInfo = pendingAudioInfos.peek()) != null && audioBufferInfo.presentationTimeUs < bi.presentationTimeUs) {

      ByteBuffer audioBuffer = pendingAudioBuffers.poll();
      audioBufferInfo = pendingAudioInfos.poll();

      muxer.writeSampleData(audioTrackIndex, audioBuffer, audioBufferInfo);
    }
  }

  /**
   * Applies the slow-effect time remap, queues the sample if the muxer is not running, and
   * otherwise writes older pending audio, then pending video, then this sample.
   */
  private synchronized void writeVideoSample(ByteBuffer bb, MediaCodec.BufferInfo bi) {
    // The remap changes the caller's BufferInfo in place, so the encoder listener's progress also
    // uses the remapped time.
    if (null != slowEffect) {
      bi.presentationTimeUs = slowEffect.getShowPts(bi.presentationTimeUs);
    }
    if (!muxerStarted) {
      queuePendingVideo(bb, bi);
      return;
    }

    // Older queued audio goes out before this video sample so timestamps stay ordered across the
    // tracks.
    if (hasAudio) {
      writePendingAudio(bi);
    }

    flushPendingVideo();
    if (bi.size > 0) {
      muxer.writeSampleData(videoTrackIndex, bb, bi);
    }
  }

  /**
   * Blocks until the SurfaceTexture callback announces a frame, then latches it into the decoder
   * texture and fills texMatrix.
   */
  private void awaitFrameAndRender(float[] texMatrix) {
    synchronized (lock) {
      while (!frameAvailable) {
        try {
          // Wake up periodically in case it's a missed notification.
          lock.wait(500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // Cleared while still holding lock, so the next frame callback does not find the flag set
      // and throw.
      frameAvailable = false;
    }
    // Called outside the lock on the thread that made the EGL context current.
    decoderTexture.updateTexImage(texMatrix);
  }

  /**
   * Convert timeUs to percentage [0, 100] of the total duration.
   */
  private int toProgress(long timeUs) {
    // Progress is measured from the first segment start; for example, a start of 2 s, a sample at
    // 7 s and a totalDuration of 10 s give 5,000,000 × 100 / 10,000,000 = 50.
    TimeRange first = segments.get(0);
    timeUs -= first.startUs;
    return (int) (timeUs * 100 / totalDuration);
  }

  /**
   * Queues copies made by MediaUtil.clone rather than the caller's buffer and info objects.
   */
  private synchronized void queuePendingVideo(ByteBuffer bb, MediaCodec.BufferInfo bi) {
    EncodedChunk clone = MediaUtil.clone(bb, bi);
    pendingVideoInfos.add(clone.info);
    pendingVideoBuffers.add(clone.data);
  }

  /**
   * Queues the sample until the muxer starts. After that it skips empty or negative-time samples
   * and writes any still-queued audio first so order is kept.
   */
  private synchronized void writeAudioSample(ByteBuffer bb, MediaCodec.BufferInfo bi) {
    if (!muxerStarted) {
      queuePendingAudio(bb, bi);
      return;
    }

    if (bi.size > 0) {
      if (bi.presentationTimeUs >= 0) {
        flushPendingAudio();
        muxer.writeSampleData(audioTrackIndex, bb, bi);
      }
    }
  }

  private synchronized void queuePendingAudio(ByteBuffer bb, MediaCodec.BufferInfo bi) {
    EncodedChunk clone = MediaUtil.clone(bb, bi);
    pendingAudioInfos.add(clone.info);
    pendingAudioBuffers.add(clone.data);
  }

  /**
   * Sets beatSyncApplied the first time it is called with beat sync enabled; later calls change
   * nothing.
   */
  private void markBeatSyncApplied() {
    if (!beatSyncEnabled || beatSyncApplied) {
      return;
    }
    beatSyncApplied = true;
  }

  /**
   * Processing listener to update status.
   */
  public interface TranscodeListener {

    /**
     * Receives a percentage of totalDuration, sent only when it differs from the last value sent.
     */
    void onProgress(int progress);

    void onFinished();
    
    void onInterrupted();
  }

}
