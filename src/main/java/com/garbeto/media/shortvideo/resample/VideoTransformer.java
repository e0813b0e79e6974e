/*
 * Remuxes a single input file into an MP4 without re-encoding video, with optional slow-motion or
 * repeat timing applied to video timestamps and optional music mixed into the audio. start() opens
 * two extractors on the same input (one for audio, one for video), adds their formats to a
 * MediaMuxer and launches a SampleReader thread. That thread alternates audio and video samples
 * and hands each to sampleCallback, which rewrites video timestamps, writes the sample to the
 * muxer and reports progress. When music is set, AudioComposerFile produces the mixed audio, which
 * reaches the reader through a bounded queue instead of the raw audio extractor. The reader
 * finishes by calling release() and one listener end method.
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTransformer {
    private static final String TAG = "com.garbeto.media.shortvideo.d.h";

    private String inputPath;
    private String outputPath;
    private SlowEffect slowEffect;
    private RepeatEffect repeatEffect;
    private EffectConfig music;
    private float musicVolume;
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private MediaMuxer muxer;
    private Context context;
    /**
     * Start as -1 and first hold the extractor's selected track; once the muxer exists they are
     * replaced by the muxer's track index, so -1 keeps meaning the input has no such track.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Input duration in microseconds, taken from file metadata; it is the divisor for every
     * progress percentage and the cap on repeated video length.
     */
    private long durationUs;
    private SampleReader reader;
    private TransformListener listener;
    /**
     * Carries PendingSample items from the audio pipeline's callbacks to the reader thread.
     */
    private LinkedBlockingQueue sampleQueue;
    /**
     * Non-null only when music is being mixed, and that choice decides which audio source the
     * reader uses.
     */
    private AudioComposerFile audioPipeline;

    /**
     * onError is reported only from start(); onComplete follows a stop requested through
     * stopReading(), and onEnd follows reaching the end of both streams.
     */
    public interface TransformListener {
        void onProgress(int progress);

        void onComplete();

        void onEnd();

        void onError();
    }

    /**
     * Invoked on the reader thread; isAbortStop is true when reading ended through stopReading()
     * rather than end of stream.
     */
    private interface SampleCallback {
        void onSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, boolean isAudio);

        void onFinished(boolean isAbortStop);
    }

    public VideoTransformer(Context context, String inputPath, String outputPath) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    /**
     * Works on a clone whose repeat count is reset, so each transform begins with no repetitions
     * done; a null argument leaves the current effects unchanged.
     */
    public void setRepeatEffect(RepeatEffect repeatEffect) {
        if (repeatEffect != null) {
            this.repeatEffect = repeatEffect.clone();
            this.repeatEffect.resetRepeat();
            this.slowEffect = null;
        }
    }

    /**
     * The repeat and slow effects exclude each other, and the effect set last wins; unlike the
     * repeat effect, the given object is kept, not cloned.
     */
    public void setSlowEffect(SlowEffect slowEffect) {
        if (slowEffect != null) {
            this.slowEffect = slowEffect;
            this.repeatEffect = null;
        }
    }

    public void setMusic(EffectConfig music, float musicVolume) {
        this.music = music;
        this.musicVolume = musicVolume;
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread and returns once the reader thread is running; errors found here
     * are logged and reported through onError rather than thrown.
     */
    public void start() throws IOException {
        if (inputPath == null || outputPath == null) {
            LFLog.e(TAG, "start fail, path is null");

            if (listener != null) {
                listener.onError();
            }

            return;
        }

        // Capacity 5: once five mixed buffers wait unread, the audio pipeline's put() blocks until
        // the reader polls one.
        sampleQueue = new LinkedBlockingQueue(5);

        try {
            // Each track gets its own extractor, so seeking video for the repeat effect never
            // moves the audio read position.
            audioExtractor = MediaUtil.createExtractor(inputPath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        }

        try {
            videoExtractor = MediaUtil.createExtractor(inputPath);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        }

        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.e(TAG, "transform video fail, no track");
            release();

            if (listener != null) {
                listener.onError();
            }

            return;
        }

        boolean hasAudioTrack;
        MediaFormat audioTrack = null;
        if (audioTrackIndex != -1) {
            audioTrack = audioExtractor.getTrackFormat(audioTrackIndex);
            // Metadata gives milliseconds, so a 10,000 ms file yields 10,000,000 µs; the video
            // branch below sets the same value, so either track is enough.
            durationUs = getMediaDurationMs(inputPath) * 1000;
            hasAudioTrack = true;
        } else {
            hasAudioTrack = false;
        }

        boolean hasVideoTrack;
        MediaFormat videoTrack = null;
        if (videoTrackIndex != -1) {
            videoTrack = videoExtractor.getTrackFormat(videoTrackIndex);

            durationUs = getMediaDurationMs(inputPath) * 1000;

            hasVideoTrack = true;
        } else {
            hasVideoTrack = false;
        }

        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
            release();

            if (listener != null) {
                listener.onError();
            }

            return;
        }

        // All tracks must be added before muxer.start(); the returned muxer indices overwrite the
        // extractor indices used above.
        if (hasVideoTrack) {
            videoTrackIndex = muxer.addTrack(videoTrack);
        }
        if (hasAudioTrack) {
            audioTrackIndex = muxer.addTrack(audioTrack);
        }

        long musicDuration = 0;
        // The music is mixed into the input's own audio track, so an input without one is copied
        // without the music, as the full transcoder does.
        if (music != null && hasAudioTrack) {
            // Passes the input's length in milliseconds, not the music file's.
            musicDuration = getMediaDurationMs(inputPath);

            audioPipeline = new AudioComposerFile(context, audioExtractor, music, musicDuration);

            // Mixed audio buffers are handed to the reader thread through the sample queue
            audioPipeline.setListener(new ComposeTypes.ComposeListener() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFormatChanged(MediaFormat format) {
                }

                @Override
                public void onBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                    PendingSample pendingSample = new PendingSample();
                    pendingSample.type = 0;
                    // A duplicate shares the bytes but has its own position and limit, so the
                    // queued sample is not affected by later position changes on the producer's
                    // buffer.
                    pendingSample.data.put("ByteBuffer", byteBuffer.duplicate());
                    // Copied so the queued sample keeps this buffer's offset, size, time and flags
                    // even if the producer reuses its BufferInfo.
                    MediaCodec.BufferInfo newBufferInfo = new MediaCodec.BufferInfo();
                    newBufferInfo.set(
                            bufferInfo.offset,
                            bufferInfo.size,
                            bufferInfo.presentationTimeUs,
                            bufferInfo.flags);
                    pendingSample.data.put("BufferInfo", newBufferInfo);
                    try {
                        sampleQueue.put(pendingSample);
                    } catch (InterruptedException e) {
                    }
                }

                @Override
                public void onFinished(boolean stopped) {
                    PendingSample pendingSample = new PendingSample();
                    // Type 1 marks the end of mixed audio; the reader takes it as audio end of
                    // stream.
                    pendingSample.type = 1;
                    try {
                        sampleQueue.put(pendingSample);
                    } catch (InterruptedException e) {
                    }
                }
            });

            audioPipeline.setVolume(musicVolume, music.volume);

            audioPipeline.prepare();

            audioPipeline.start();
        }

        // The reader starts only after muxer.start(), since writeSampleData on an unstarted muxer
        // is not allowed.
        reader = new SampleReader(audioExtractor, videoExtractor);
        reader.setCallback(sampleCallback);
        reader.setQueue(sampleQueue);

        muxer.start();

        reader.start();
    }

    /**
     * Reads the duration in milliseconds from the file's metadata, or 0 if the file is missing.
     */
    private static long getMediaDurationMs(String path) {
        // Returns 0 when the path is empty, the file is missing or the metadata has no duration.
        long durationMs = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());
                // Width, height, bitrate and rotation are parsed but not used
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(width)) {
                    Integer.valueOf(width);
                }
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(height)) {
                    Integer.valueOf(height);
                }
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(duration)) {
                    durationMs = Long.valueOf(duration);
                }
                String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (!TextUtils.isEmpty(bitrate)) {
                    Integer.valueOf(bitrate);
                }
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotation)) {
                    Integer.valueOf(rotation);
                }
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return durationMs;
    }

    /**
     * Type 0 carries a mixed audio buffer under the keys "ByteBuffer" and "BufferInfo"; type 1 is
     * the end marker and has no data.
     */
    private class PendingSample {
        int type = -1;
        HashMap<String, Object> data = new HashMap<>();
    }

    /**
     * Both start timestamps begin at -1 and take the first sample time of each stream, so progress
     * is measured from where each stream actually begins.
     */
    private SampleCallback sampleCallback = new SampleCallback() {
        private long videoStartPts = -1;
        private long audioStartPts = -1;
        private int videoProgress = 0;
        private int audioProgress = 0;

        @Override
        public void onSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, boolean isAudio) {
            long realBufInfoPts = bufferInfo.presentationTimeUs;

            if (isAudio) {
                if (audioStartPts == -1) {
                    audioStartPts = realBufInfoPts;
                }

                // With a start of 0, a timestamp of 2,500,000 µs and a duration of 10,000,000 µs,
                // progress is 2,500,000 * 100 / 10,000,000 = 25.
                audioProgress = (int) ((realBufInfoPts - audioStartPts) * 100 / durationUs);

                muxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);
            } else {
                if (videoStartPts == -1) {
                    videoStartPts = realBufInfoPts;
                }

                if (slowEffect != null) {
                    // The slow effect maps each source timestamp to the time it is shown in the
                    // output.
                    realBufInfoPts = slowEffect.getShowPts(bufferInfo.presentationTimeUs);
                    bufferInfo.presentationTimeUs = realBufInfoPts;
                } else if (repeatEffect != null) {
                    realBufInfoPts = bufferInfo.presentationTimeUs;
                    // Jump back to the repeat start until all repetitions are done
                    if (realBufInfoPts > repeatEffect.getEndPts() && !repeatEffect.isFinishRepeated()) {
                        // Passing the end of the repeat range with repetitions left counts one
                        // repetition, seeks back to the range start and drops this sample, so it
                        // is neither written nor counted in progress.
                        repeatEffect.increaseRepeatTime();
                        reader.seekVideo(repeatEffect.getStartPts());
                        return;
                    }

                    realBufInfoPts = repeatEffect.getShowPts(realBufInfoPts);
                    bufferInfo.presentationTimeUs = realBufInfoPts;

                    // Repeating lengthens the video, so output is cut once the shown time goes
                    // past the input's duration from the first video sample.
                    if (realBufInfoPts - videoStartPts > durationUs) {
                        reader.setVideoEnded(true);
                    }
                }

                // Uses the rewritten timestamp, so slowed or repeated output reports progress by
                // shown time.
                videoProgress = (int) ((realBufInfoPts - videoStartPts) * 100 / durationUs);

                muxer.writeSampleData(videoTrackIndex, byteBuffer, bufferInfo);
            }

            if (listener != null) {
                // Reports the lower of the two values so the stream that is further behind sets
                // the pace. Without an audio track only video progress is reported.
                listener.onProgress(audioTrackIndex == -1 ? videoProgress : Math.min(audioProgress, videoProgress));
            }
        }

        @Override
        public void onFinished(boolean isAbortStop) {
            // Resources are released before the listener is told, so the output file is no longer
            // held by the muxer when onComplete or onEnd runs.
            release();

            if (isAbortStop) {
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }
    };

    /**
     * One thread reads both streams, each loop doing at most one audio step and one video step,
     * and calls the callback synchronously for every sample.
     */
    private class SampleReader extends Thread {
        /**
         * Shared by both streams and refilled by every readSample, so the callback must finish
         * with a sample before the next read.
         */
        private MediaCodec.BufferInfo bufferInfo;
        private MediaExtractor audioExtractor;
        private MediaExtractor videoExtractor;
        private LinkedBlockingQueue<PendingSample> queue;
        /**
         * Volatile because stopReading() sets it from another thread; true ends the loop after the
         * current pass even if samples remain.
         */
        private volatile boolean looping;
        private boolean audioEnded = false;
        private boolean videoEnded = false;
        private SampleCallback callback;

        public SampleReader(MediaExtractor audioExtractor, MediaExtractor videoExtractor) {
            this.audioExtractor = audioExtractor;
            this.videoExtractor = videoExtractor;

            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setCallback(SampleCallback callback) {
            this.callback = callback;
        }

        public void setQueue(LinkedBlockingQueue<PendingSample> queue) {
            this.queue = queue;
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        public void setVideoEnded(boolean videoEnded) {
            this.videoEnded = videoEnded;
        }

        /**
         * Seeks to the sync frame at or before pts, so video restarts on a frame that decodes on
         * its own.
         */
        public void seekVideo(long pts) {
            videoExtractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        @Override
        public void run() {
            // A single 512 KiB buffer is reused for every audio and video sample read from the
            // extractors.
            ByteBuffer byteBuffer = ByteBuffer.allocate(512 * 1024);

            do {
                PendingSample sample = null;
                // Polling without blocking lets video keep moving while no mixed audio is ready;
                // an empty poll just skips the audio step for that pass.
                if (queue != null && !queue.isEmpty()) {
                    sample = queue.poll();
                }

                if (sample != null && sample.type == 1) {
                    audioEnded = true;
                }

                if (!audioEnded) {
                    // Without a music mix the original audio track is copied, otherwise the mixed audio is used
                    if (audioPipeline == null) {
                        readSample(audioExtractor, byteBuffer);
                        // advance() returns false once no samples remain, and that sets audio end
                        // of stream.
                        audioEnded = !audioExtractor.advance();
                        if (bufferInfo.size > 0) {
                            if (callback != null) {
                                callback.onSample(byteBuffer, bufferInfo, true);
                            }
                        }
                    } else if (sample != null && sample.type == 0) {
                        // Mixed audio samples are written with the timestamps the pipeline gave
                        // them; only a positive size is passed on.
                        ByteBuffer buffer = (ByteBuffer) sample.data.get("ByteBuffer");
                        MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) sample.data.get("BufferInfo");
                        if (info.size > 0) {
                            if (callback != null) {
                                callback.onSample(buffer, info, true);
                            }
                        }
                    }
                }

                if (!videoEnded) {
                    readSample(videoExtractor, byteBuffer);
                    videoEnded = !videoExtractor.advance();
                    if (bufferInfo.size > 0) {
                        if (callback != null) {
                            callback.onSample(byteBuffer, bufferInfo, false);
                        }
                    }
                }
            } while (!(videoEnded && audioEnded) && !looping);

            // looping is true here only after stopReading(), and it selects onComplete over onEnd
            // in the callback.
            if (callback != null) {
                callback.onFinished(looping);
            }
        }

        private int readSample(MediaExtractor extractor, ByteBuffer byteBuffer) {
            // At end of stream readSampleData returns -1, which becomes bufferInfo.size, so the
            // size > 0 checks skip writing it.
            int size = extractor.readSampleData(byteBuffer, 0);
            long pts = extractor.getSampleTime();
            int trackIndex = extractor.getSampleTrackIndex();
            bufferInfo.size = size;
            bufferInfo.offset = 0;
            bufferInfo.flags = extractor.getSampleFlags();
            bufferInfo.presentationTimeUs = pts;
            return trackIndex;
        }
    }

    /**
     * Only asks the reader to stop; resources are released later on the reader thread, in
     * sampleCallback.onFinished.
     */
    public void stopReading() {
        if (reader != null) {
            reader.setLooping(true);
        }
    }

    /**
     * Stops the audio pipeline before the queue is cleared and the extractors it reads are
     * released; fields are set to null, so a later call skips what is already released.
     */
    private void release() {
        if (audioPipeline != null) {
            audioPipeline.stop();
        }

        if (sampleQueue != null) {
            // Clearing frees queue space, so a producer blocked in put() can return.
            sampleQueue.clear();
        }

        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }

        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }

        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }
}
