/*
 * Turns a source video into a destination file, picking one of three engines from the effects that
 * are set: a reverse transcoder, a full re-encoder, or a lighter VideoTransformer. The
 * asynchronous engines write to tempPath. Their listener fields then copy it into destPath with
 * metadata, delete it and call onFinished, or remove destPath on failure. With no effect set,
 * process writes the source straight to destPath with metadata. The setters keep slow, repeat and
 * reverse mutually exclusive. setDestPath must run before process, because it derives tempPath.
 */
package com.garbeto.media.facade.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.metadata.MetadataWriter;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.report.ReporterProvider;
import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.shortvideo.audiotransform.Mp4Transcoder;
import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.resample.VideoTransformer;
import com.garbeto.media.shortvideo.reverse.Mp4ReverseTranscoder;
import com.garbeto.media.utils.FileUtil;

import util.text.StringFormatter;

import java.io.File;
import java.io.IOException;

public class VideoEffectProcessor {
    public String sourcePath;
    /**
     * Always destPath plus ".tmp". It stays null until setDestPath runs.
     */
    public String tempPath;
    public String destPath;
    /**
     * Loaded from assets by setFilterType, and null when the filter type is NONE.
     */
    public Bitmap filterBitmap;
    public Bitmap paster;
    public FrameProcessor pasterDrawer;
    public boolean reverse;
    public SlowEffect slowEffect = null;
    public RepeatEffect repeatEffect = null;
    public FilterType filterType = FilterType.NONE;
    public EffectConfig bgMusic;
    public float volume = 1.0f;
    public float musicVolume = 1.0f;
    public int maxBitrate = 4000;
    /**
     * maxWidth and maxHeight reach only the full re-encoder, through setTargetSize.
     */
    public int maxWidth = 360;
    public int maxHeight = 640;
    /**
     * Only setFilterEffectList sets this, and nothing here clears it. Once it is set, process
     * always takes the encode path.
     */
    public boolean filterEffectEnabled;
    public FilterTimeline filterEffects = new FilterTimeline();
    public MovingStick movingStick;

    public boolean titleAppendEnabled = false;
    public Bitmap titleBitmap;
    public int titleAppendPosition;

    public Context context;
    public EffectProcessorListener listener;
    /**
     * The three engine fields keep running jobs reachable so that cancel can stop them.
     */
    public Mp4ReverseTranscoder reverseTranscoder;
    public VideoTransformer transcoder;
    public Mp4Transcoder encoder;

    public VideoEffectProcessor(Context context) {
        this.context = context;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public void setDestPath(String path) {
        destPath = path;
        tempPath = StringFormatter.concat(destPath, ".tmp");
    }

    /**
     * Stops every engine object created so far. These fields are not reset when a job ends, so a
     * job from an earlier run may also receive stop.
     */
    public void cancel() {
        if (reverseTranscoder != null) {
            reverseTranscoder.stop();
        }
        if (encoder != null) {
            encoder.stop();
        }
        if (transcoder != null) {
            transcoder.stopReading();
        }
    }

    public void setListener(EffectProcessorListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is ignored and leaves the current effect as it is.
     */
    public void setSlowEffect(SlowEffect slowEffect) {
        if (slowEffect != null) {
            this.slowEffect = slowEffect;
            repeatEffect = null;
            reverse = false;
        }
    }

    public void setRepeatEffect(RepeatEffect repeatEffect) {
        if (repeatEffect != null) {
            this.repeatEffect = repeatEffect;
            slowEffect = null;
            reverse = false;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setMaxBitrate(int bitrate) {
        maxBitrate = bitrate;
    }

    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setPaster(Bitmap paster) {
        setPaster(paster, false);
    }

    /**
     * The drawer is rebuilt on each call, and a null bitmap clears both the paster and its drawer.
     */
    public void setPaster(Bitmap paster, boolean isTint) {
        this.paster = paster;
        if(this.paster != null) {
            pasterDrawer = new FrameProcessor();
            pasterDrawer.setBitmap(paster, isTint);
        } else {
            pasterDrawer = null;
        }
    }

    public void setReverseEffect() {
        reverse = true;
        slowEffect = null;
        repeatEffect = null;
    }

    public void setNoneEffect() {
        reverse = false;
        slowEffect = null;
        repeatEffect = null;
    }

    /**
     * A null path keeps any earlier music. The volume copies musicVolume, and setMusicVolume
     * updates it later, so the order of the two calls does not matter.
     */
    public void setBgMusic(String path, long startPts, long endPts) {
        if (path != null) {
            bgMusic = new EffectConfig();
            bgMusic.name = path;
            bgMusic.startPts = startPts;
            bgMusic.endPts = endPts;
            bgMusic.volume = musicVolume;
        }
    }

    public void setMusicVolume(float value) {
        musicVolume = value;
        if (bgMusic != null) {
            bgMusic.volume = musicVolume;
        }
    }

    /**
     * Nothing here turns titleAppendEnabled back off, so once it is set, process always takes the
     * encode path.
     */
    public void setTitleAppendBitmap(Bitmap bmp, int position) {
        titleAppendPosition = position;
        titleAppendEnabled = true;
        titleBitmap = bmp;
    }

    /**
     * A null type counts as NONE. A non-NONE type loads its bitmap from assets on every call.
     */
    public void setFilterType(FilterType filterType) {
        if (filterType == null) {
            filterType = FilterType.NONE;
        }
        this.filterType = filterType;
        filterBitmap = (filterType != FilterType.NONE)
                ? FileUtil.getImageFromAssetsFile(context, this.filterType.getPath()) : null;
    }

    public void setMovingStick(MovingStick movingStick) {
        this.movingStick = movingStick;
    }

    /**
     * Any list, even an empty one, turns filter effects on.
     */
    public synchronized void setFilterEffectList(FilterTimeline effects) {
        filterEffects = effects;
        filterEffectEnabled = true;
    }

    public void process() throws IOException{
        // A null or empty source reports onError and returns without throwing.
        if (TextUtils.isEmpty(sourcePath)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // The order of the checks sets priority. Reverse comes first, then any visual or audio
        // change, then slow, then repeat. For example, a slow effect combined with a filter goes
        // to processEncode, which passes the slow effect to the encoder.
        if (reverse) {
            processReverse();
            return;
        } else if (filterType != FilterType.NONE || filterEffectEnabled || paster != null || bgMusic != null
                || volume != 1.0f || movingStick != null
                || titleAppendEnabled) {
            // This returns true only when music or volume is the sole change, so a slow effect
            // combined with music still goes to processEncode.
            if (processBgMusicOnly(sourcePath)) {
                Log.d("LfMedia", "processorBackgroundMusicOnly");
                return;
            }
            processEncode();
            return;
        }

        if (slowEffect != null) {
            processSlow(sourcePath);
            return;
        }

        if (repeatEffect != null) {
            processRepeat(sourcePath);
            return;
        }

        // With no effect set, the work is synchronous, and onFinished is called without any
        // onStart.
        addMetadata(sourcePath, destPath);

        if (listener != null) {
            listener.onFinished(destPath);
        }
    }

    private void processReverse() throws IOException {
        reverseTranscoder = new Mp4ReverseTranscoder(context);
        reverseTranscoder.setPath(sourcePath, tempPath);
        reverseTranscoder.setBitrate(maxBitrate);
        reverseTranscoder.setListener(reverseListener);
        reverseTranscoder.setFilterBtm(filterBitmap);
        reverseTranscoder.setPasterDrawer(pasterDrawer);
        reverseTranscoder.setBgMusic(bgMusic);
        reverseTranscoder.setVolume(volume);
        if (filterEffectEnabled) {
            reverseTranscoder.setFilterEffectList(filterEffects);
        }
        reverseTranscoder.setMovingStick(movingStick);
        // Only a result of 10000 starts the job. Any other value reports onError, and nothing
        // runs.
        int result = reverseTranscoder.prepare();
        if (result == 10000) {
            reverseTranscoder.start();
            if (listener != null) {
                listener.onStart();
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void processEncode() throws IOException {
        encoder = new Mp4Transcoder(context);
        encoder.setPaths(sourcePath, tempPath);
        encoder.setMaxBitrate(maxBitrate);
        encoder.setListener(encodeListener);
        encoder.setOverlayBitmap(filterBitmap);
        encoder.setExtraRenderer(pasterDrawer);
        encoder.setTargetSize(maxWidth, maxHeight);
        encoder.setMusic(bgMusic);
        encoder.setVolume(volume);
        encoder.setSlowEffect(slowEffect);
        encoder.setRepeatEffect(repeatEffect);
        if (filterEffectEnabled) {
            encoder.setTimeline(filterEffects);
        }
        encoder.setEffect(movingStick);
        // The title mask is passed only after setTitleAppendBitmap has enabled it.
        if (titleAppendEnabled) {
            encoder.setMask(titleBitmap, titleAppendPosition);
        }
        int result = encoder.prepare();
        if (result == 10000) {
            encoder.start();
            if (listener != null) {
                listener.onStart();
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void processSlow(String sourcePath) throws IOException {
        transcoder = new VideoTransformer(context, sourcePath, tempPath);
        transcoder.setSlowEffect(slowEffect);
        transcoder.setListener(transcodeListener);
        // onStart follows start at once, without checking a result as the prepare-based paths do.
        transcoder.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    private void processRepeat(String sourcePath) throws IOException {
        transcoder = new VideoTransformer(context, sourcePath, tempPath);
        transcoder.setRepeatEffect(repeatEffect);
        transcoder.setListener(transcodeListener);
        transcoder.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    private boolean processBgMusicOnly(String path) throws IOException {
        if (filterType == FilterType.NONE && paster == null
                && slowEffect == null && !reverse && repeatEffect == null
                && (bgMusic != null || volume != 1.0f)
                && !filterEffectEnabled
                && movingStick == null
                && !titleAppendEnabled) {
            transcoder = new VideoTransformer(context, path, tempPath);
            transcoder.setListener(transcodeListener);
            // bgMusic may be null here when only the volume differs from 1.0.
            transcoder.setMusic(bgMusic, volume);
            transcoder.start();
            if (listener != null) {
                listener.onStart();
            }
            return true;
        }
        return false;
    }

    /**
     * Embeds the shared MetaDataBuilder text through MetadataWriter. Failures are not passed to
     * the listener, so callers go on to report onFinished either way.
     */
    private void addMetadata(String inputPath, String outputPath) {
        File sFile = null;
        File dFile = null;
        MetadataWriter writer = new MetadataWriter();
        try {
            String metadata = MetaDataBuilder.getInstance().encode();
            writer.write(context, inputPath, outputPath, metadata);
        } catch (Exception e) {
            // Fall back to a plain copy when the metadata cannot be written
            sFile = new File(inputPath);
            dFile = new File(outputPath);
            // Removes whatever the failed write left at outputPath before the plain copy.
            dFile.delete();
            FileUtil.copyFile(sFile, dFile);

            Log.e("LfMedia", Log.getStackTraceString(e));

            // Unless a reporter has been assigned, ReporterProvider supplies a NoOpReporter, and
            // the report is dropped.
            ReporterProvider.getInstance().getReporter().report(
                    "garbeto_sdk", "action", "add_metadata", "message", Log.getStackTraceString(e));
        }
    }

    private void deleteDestFile() {
        // Does nothing for an empty path or a file that does not exist.
        if (TextUtils.isEmpty(destPath)) {
            return;
        }
        File file = new File(destPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public VideoTransformer.TransformListener transcodeListener = new VideoTransformer.TransformListener() {
        @Override
        public void onComplete() {
            // VideoTransformer's onComplete is treated as an interruption: destPath is deleted and
            // onInterrupted is forwarded. Success comes through onEnd.
            deleteDestFile();
            if (listener != null) {
                listener.onInterrupted();
            }
        }

        @Override
        public void onEnd() {
            // The copy into destPath must come before tempPath is deleted, or there would be
            // nothing to copy.
            addMetadata(tempPath, destPath);
            FileUtil.deleteAllFiles(new File(tempPath));
            if (listener != null) {
                listener.onFinished(destPath);
            }
        }

        @Override
        public void onError() {
            deleteDestFile();
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };
    public Mp4Transcoder.TranscodeListener encodeListener = new Mp4Transcoder.TranscodeListener() {
        @Override
        public void onFinished() {
            addMetadata(tempPath, destPath);
            FileUtil.deleteAllFiles(new File(tempPath));
            if (listener != null) {
                listener.onFinished(destPath);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        // Unlike the other two listeners, this interruption handler does not delete destPath.
        @Override
        public void onInterrupted() {
            if (listener != null) {
                listener.onInterrupted();
            }
        }
    };

    /**
     * Mirrors transcodeListener for the reverse engine. Both errors and interruptions remove
     * destPath before they are forwarded.
     */
    public Mp4ReverseTranscoder.OnTranscodeListener reverseListener = new Mp4ReverseTranscoder.OnTranscodeListener() {
        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onError() {
            deleteDestFile();
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void onFinished() {
            addMetadata(tempPath, destPath);
            FileUtil.deleteAllFiles(new File(tempPath));
            if (listener != null) {
                listener.onFinished(destPath);
            }
        }

        @Override
        public void onInterrupted() {
            deleteDestFile();
            if (listener != null) {
                listener.onInterrupted();
            }
        }
    };

    /**
     * onFinished receives destPath. Asynchronous runs call onStart first, but the synchronous
     * metadata-only run does not.
     */
    public interface EffectProcessorListener {
        void onStart();
        void onProgress(int progress);
        void onFinished(String uri);
        void onError();
        void onInterrupted();
    }
}
