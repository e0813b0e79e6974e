/*
 * Joins the audio track of one file with the video track of another into an MPEG-4 file through
 * MediaMuxer. Video samples are copied unchanged on a SampleReader thread, while an
 * AudioTransformer delivers audio through audioListener. start() opens both extractors, reads the
 * duration and starts both producers; each reports its format, and startMuxerIfReady creates and
 * starts the muxer once every needed format is known, then releases the threads waiting in
 * awaitMuxerReady. Both producers write into the shared muxer and update shared progress values,
 * and finishIfDone releases everything and reports success or cancel once both streams have ended.
 * Calls go constructor, optional setters, then start(); cancel() has effect only after start().
 */
package com.garbeto.media.shortvideo.resample;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.shortvideo.audiotransform.AudioTransformer;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 音视频合成
 */
@TargetApi(18)
public class Transcoder {

    private static final String TAG = "com.garbeto.media.shortvideo.d.f";

    /**
     * 转码状态变化监听器
     */
    public interface TranscodeListener {

        /**
         * 合成成功
         */
        void onSuccess();

        /**
         * 合成失败
         */
        void onError();

        /**
         * 取消合成
         */
        void onCancel();

        /**
         * 合成进度
         *
         * @param progress
         */
        void onProgress(int progress);
    }

    /**
     * 音频的原始文件路径
     */
    private String audioSourcePath;
    /**
     * 视频的原始文件路径
     */
    private String videoSourcePath;
    private String outputPath;
    /**
     * Opened in start() and released, then set to null, by releaseResources.
     */
    private MediaExtractor audioExtractor;
    private MediaExtractor videoExtractor;
    private MediaFormat audioFormat = null;
    private MediaFormat videoFormat = null;
    private AudioTransformer audioTrimmer = null;
    private TranscodeListener listener;
    /**
     * Duration in milliseconds from the chosen file's metadata, 0 when unavailable; it sets the
     * end of the audio range and is the progress divisor.
     */
    private long durationMs;
    /**
     * Starts false; set to true once the muxer has started or failed to be created, and the shown
     * code never resets it.
     * The audio and video threads both block on it before their first write.
     */
    private final AtomicBoolean muxerLock = new AtomicBoolean(false);
    /**
     * Created only by startMuxerIfReady and released by releaseResources; both producer threads
     * write to it only after muxerLock has been set.
     */
    private MediaMuxer muxer;
    /**
     * Last progress percentage computed by each producer thread; the reported value is the lower
     * of the two when an audio track exists.
     */
    private int audioProgress = 0;
    private int videoProgress = 0;
    /**
     * Hold the selected extractor track indices after start() and are overwritten with the muxer's
     * track indices in startMuxerIfReady; -1 means no such track.
     */
    private int outputVideoTrack = -1;
    private int outputAudioTrack = -1;
    private boolean hasAudio = false;
    private boolean hasVideo = false;
    /**
     * Turned on by the constructor from DeviceCapability, or by start() when the audio format has
     * an is-adts key or no csd-0 buffer; it is passed to the audio transformer as its force-decode
     * setting.
     */
    private boolean needsAdts = false;
    /**
     * Each is set by its stream's end callback; finishIfDone acts only once both are true.
     */
    private boolean audioDone = false;
    private boolean videoDone = false;
    /**
     * True when no audio is written, either because no audio track was found or because the
     * reported audio MIME is audio/ffmpeg.
     */
    private boolean skipAudio = false;
    private boolean finished = false;
    /**
     * Written by cancel() on the caller's thread and read in finishIfDone on a worker thread,
     * hence volatile.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Set when the MediaMuxer constructor throws; producers then drop their data, and finishIfDone
     * skips the success and cancel callbacks because onError was already sent.
     */
    private boolean muxerFailed = false;

    /**
     * Chooses whether the duration is read from the audio file's metadata instead of the video
     * file's.
     */
    private boolean durationFromAudio = false;

    /**
     * Created by start(); cancel() does nothing while it is null.
     */
    SampleReader sampleReader;

    /**
     * 音频数据状态监听
     */
    private AudioTransformer.AudioSink audioListener = new AudioTransformer.AudioSink() {
        // Presentation times of the first and latest audio buffers, -1 until the first buffer
        // arrives.
        private long firstTimestampUs = -1L;
        private long lastTimestampUs = -1L;

        @Override
        public void onAudioData(ByteBuffer audioBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Blocks until the muxer has been created, its tracks added and started, or its
            // creation has failed, because writeSampleData cannot be used before then.
            awaitMuxerReady();
            // Checked after the wait because startMuxerIfReady may turn audio off for an
            // "audio/ffmpeg" format or fail to create the muxer; buffers arriving then are dropped.
            if (skipAudio || muxerFailed) {
                return;
            }
            long timestampUs = bufferInfo.presentationTimeUs;

            if (firstTimestampUs == -1L) {
                firstTimestampUs = timestampUs;
            }

            // Keeps audio progress from moving backward when a timestamp is earlier than the
            // previous one; the clamp only affects the progress value, because bufferInfo goes to
            // the muxer unchanged.
            if (timestampUs < lastTimestampUs) {
                timestampUs = lastTimestampUs;
            }
            lastTimestampUs = timestampUs;
            // Progress is the time since the first buffer, times 100, divided by durationMs; it is
            // 0 when the duration is unknown, which also avoids dividing by zero.
            audioProgress = durationMs > 0 ? (int) (((timestampUs - firstTimestampUs) * 100) / durationMs) : 0;
            muxer.writeSampleData(outputAudioTrack, audioBuffer, bufferInfo);
            //进度回调通知
            if (listener != null) {
                // Reports the lower of the two values, so the overall figure follows the slower
                // stream.
                listener.onProgress(Math.min(audioProgress, videoProgress));
            }
        }

        @Override
        public void onAudioFinished(boolean cancel) {
            // finishIfDone is synchronized, so the audio and video end callbacks cannot both run
            // the completion step.
            audioDone = true;
            finishIfDone(cancel);
        }

        @Override
        public void onAudioFormatChange(MediaFormat mediaFormat) {
            // Stores the format reported by the audio transformer and tries to start the muxer,
            // which still waits until the video format is known too.
            audioFormat = mediaFormat;
            startMuxerIfReady();
        }
    };
    /**
     * 视频信息状态监听
     */
    private TrackListener videoListener = new TrackListener() {
        // Time of the first video sample, used as the zero point for video progress.
        private long firstTimestampUs = -1L;

        @Override
        public void onFormatChanged(MediaFormat format) {
            videoFormat = format;
            startMuxerIfReady();
        }

        @Override
        public void onSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Same wait as on the audio side, so no sample is written before the muxer has
            // started.
            awaitMuxerReady();
            if (muxerFailed) {
                return;
            }
            long timestampUs = bufferInfo.presentationTimeUs;

            if (firstTimestampUs == -1L) {
                firstTimestampUs = timestampUs;
            }
            videoProgress = durationMs > 0 ? (int) (((timestampUs - firstTimestampUs) * 100) / durationMs) : 0;
            muxer.writeSampleData(outputVideoTrack, buffer, bufferInfo);
            //进度回调通知
            if (listener != null) {
                int progress = videoProgress;
                // Without an audio track, audio progress stays 0, so only video progress is
                // reported; otherwise the slower stream decides.
                if (outputAudioTrack != -1) {
                    progress = Math.min(audioProgress, videoProgress);
                }
                listener.onProgress(progress);
            }
        }

        @Override
        public void onEndOfStream(boolean cancel) {
            videoDone = true;
            finishIfDone(cancel);
        }
    };

    /**
     * 开始音视频合成
     */
    public void start() {
        // All three paths are required; a missing one reports onError before any resource is
        // opened.
        if (audioSourcePath == null || outputPath == null || videoSourcePath == null) {
            LFLog.e(TAG, "start fail, path is null");
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        //读取音频数据
        try {
            // Failures are only logged, which leaves the extractor null or the track index -1 for
            // the check below.
            audioExtractor = MediaUtil.createExtractor(audioSourcePath);
            outputAudioTrack = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        }
        //读取视频数据
        try {
            videoExtractor = MediaUtil.createExtractor(videoSourcePath);
            outputVideoTrack = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        }

        // Both extractors and the video track must exist, but the audio track may be missing.
        if (audioExtractor == null || videoExtractor == null || outputVideoTrack == -1) {
            LFLog.e(TAG, "transform video fail, no track");
            // Frees whichever extractor did open before the error is reported.
            releaseResources();
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        if (outputAudioTrack != -1) {
            hasAudio = true;
        }
        // Always true here, because the check above rejected a missing video track.
        if (outputVideoTrack != -1) {
            hasVideo = true;
        }

        MediaMetadataRetriever mmr;
        long duration = 0;
        // Only METADATA_KEY_DURATION, in milliseconds, is kept in duration; it is read from the
        // audio file when durationFromAudio is set and from the video file otherwise, and a
        // missing file or empty value leaves it at 0.
        if (durationFromAudio) {
            String videoTrackPath = audioSourcePath;
            if (!TextUtils.isEmpty(videoTrackPath)) {
                File inputFile = new File(videoTrackPath);
                if (inputFile.exists()) {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(inputFile.getAbsolutePath());
                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (!TextUtils.isEmpty(width)) {
                        Integer.valueOf(width);
                    }
                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (!TextUtils.isEmpty(height)) {
                        Integer.valueOf(height);
                    }
                    String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (!TextUtils.isEmpty(durationString)) {
                        duration = Long.valueOf(durationString);
                    }
                    String bitrateString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (!TextUtils.isEmpty(bitrateString)) {
                        Integer.valueOf(bitrateString);
                    }
                    String rotationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!TextUtils.isEmpty(rotationString)) {
                        Integer.valueOf(rotationString);
                    }
                    try { mmr.release(); } catch (java.io.IOException ignored) { }
                }
            }
        } else {
            String videoTrackPath = videoSourcePath;
            if (!TextUtils.isEmpty(videoTrackPath)) {
                File inputFile = new File(videoTrackPath);
                if (inputFile.exists()) {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(inputFile.getAbsolutePath());
                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (!TextUtils.isEmpty(width)) {
                        Integer.valueOf(width);
                    }
                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (!TextUtils.isEmpty(height)) {
                        Integer.valueOf(height);
                    }
                    String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (!TextUtils.isEmpty(durationString)) {
                        duration = Long.valueOf(durationString);
                    }
                    String bitrateString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if (!TextUtils.isEmpty(bitrateString)) {
                        Integer.valueOf(bitrateString);
                    }
                    String rotationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    if (!TextUtils.isEmpty(rotationString)) {
                        Integer.valueOf(rotationString);
                    }
                    try { mmr.release(); } catch (java.io.IOException ignored) { }
                }
            }
        }
        // Set before either producer starts, so both see the final value.
        durationMs = duration;
        // 初始化音频
        if (outputAudioTrack != -1) {
            // Uses the extractor's track index, which startMuxerIfReady has not yet replaced at
            // this point.
            MediaFormat audioFormat = audioExtractor.getTrackFormat(outputAudioTrack);
            ByteBuffer csd0 = audioFormat.getByteBuffer("csd-0");
            // needsAdts is only ever turned on here, never off, so a true value from the
            // constructor is kept.
            if (audioFormat.containsKey("is-adts") || csd0 == null) {
                needsAdts = true;
            }
            // 使用时间范围构建音频剪切器
            audioTrimmer = new AudioTransformer(audioExtractor, audioFormat);
            // The range runs from 0 to durationMs times 1000, so a 15000 ms duration gives an end
            // of 15,000,000, and an unknown duration gives an end of 0.
            audioTrimmer.addRange(0, durationMs * 1000);
            audioTrimmer.setSink(audioListener);
            audioTrimmer.setForceDecode(needsAdts);
            audioTrimmer.start();
        } else {
            // With no audio track, audio counts as finished from the start, so finishIfDone waits
            // only for video and startMuxerIfReady needs only the video format.
            hasAudio = false;
            audioDone = true;
            skipAudio = true;
        }

        // 读取视频数据
        sampleReader = new SampleReader(videoExtractor);
        sampleReader.setListener(videoListener);
        sampleReader.start();
    }

    /**
     * Only stores the paths; nothing is opened until start().
     */
    public Transcoder(String audioPath, String videoPath,String output) {
        this.audioSourcePath = audioPath;
        this.videoSourcePath = videoPath;
        this.outputPath = output;
        // The device check can force needsAdts on before start() looks at the audio format.
        if (DeviceCapability.shouldForceAudioDecode()) {
            needsAdts = true;
        }
    }

    /**
     * 是否需要从音频获取时常
     * @param durationFromAudio
     */
    public void setDurationFromAudio(boolean durationFromAudio) {
        this.durationFromAudio = durationFromAudio;
    }

    /**
     * 设置状态监听器
     *
     * @param listener
     */
    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * 通知视频转码过程是否完成
     */
    private synchronized void finishIfDone(boolean cancel) {
        // Runs only once, on the second completion. It reports cancel if the last stream passed
        // the cancel flag or cancel() was called, else success.
        if (audioDone && videoDone && !finished) {
            finished = true;
            // Resources are released before the listener is told, including on the muxer-failure
            // path, where no further callback follows.
            releaseResources();
            if (muxerFailed) {
                return;
            }
            if (cancel || cancelRequested) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }

    /**
     * 释放合成所需资源
     */
    private void releaseResources() {
        // 释放读取音频信息的资源
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        // 释放读取视频信息的资源
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        // 释放合成资源
        if (muxer != null) {
            // release() may throw IllegalStateException; catching it lets the muxer reference
            // still be cleared.
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            muxer = null;
        }
    }

    /**
     * 取消音视频合成
     */
    public void cancel() {
        // Only the video reader is told to stop; cancelRequested makes finishIfDone report
        // onCancel even if the audio side ends last with cancel false.
        if (sampleReader != null) {
            cancelRequested = true;
            sampleReader.setStopRequested(true);
        }
    }

    /**
     * Blocks until the muxer is ready for writing or has failed to be created.
     */
    private void awaitMuxerReady() {
        // Synchronizes on the AtomicBoolean itself, so the check and the wait share a monitor with
        // signalMuxerReady; once the flag is true, callers pass straight through.
        synchronized (muxerLock) {
            if (!muxerLock.get()) {
                try {
                    muxerLock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    /**
     * Indicates that the muxer is ready for writing.
     */
    private void signalMuxerReady() {
        synchronized (muxerLock) {
            // The flag is set only once, so a second call does nothing.
            if (!muxerLock.get()) {
                muxerLock.set(true);
                muxerLock.notifyAll();
            }
        }
    }

    /**
     * Once the video format and, if there is audio, the audio format are
     * known, creates the muxer, adds the tracks and signals that it is ready.
     */
    private synchronized void startMuxerIfReady() {
        // Returns until the video format and, when audio is expected, the audio format have both
        // arrived, and also once a muxer exists; being synchronized stops the two format callbacks
        // from both creating one.
        if (muxer != null || (hasAudio && audioFormat == null) || videoFormat == null) {
            return;
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
            // The error is reported here; muxerFailed and the ready signal wake both producers, so
            // they discard their data and finish without further callbacks.
            if (listener != null) {
                listener.onError();
            }
            try {
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception ignored) {
            }
            muxer = null;
            muxerFailed = true;
            signalMuxerReady();
            return;
        }

        if (hasVideo) {
            // addTrack returns the muxer's own index, which replaces the extractor index kept in
            // outputVideoTrack.
            outputVideoTrack = muxer.addTrack(videoFormat);
        }

        if (audioFormat != null) {
            String mime = audioFormat.getString(MediaFormat.KEY_MIME);
            // For this MIME no audio track is added, and audioListener drops every audio buffer.
            if (mime.equals("audio/ffmpeg")) {      //没有音频
                hasAudio = false;
                skipAudio = true;
            }
            if (hasAudio) {
                outputAudioTrack = muxer.addTrack(audioFormat);
            }
        }
        // 开始从输入端获取数据
        muxer.start();
        signalMuxerReady();
    }

    /**
     * Callbacks for video track data.
     */
    private interface TrackListener {
        public void onFormatChanged(MediaFormat format);

        public void onSampleData(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo);

        public void onEndOfStream(boolean cancelled);
    }

    /**
     * Asynchronously reads samples from a MediaExtractor and makes callbacks
     * to a listener.
     */
    private class SampleReader extends Thread {
        private MediaExtractor extractor;
        private MediaCodec.BufferInfo bufferInfo;
        /**
         * Only copied into a local variable at the start of run().
         */
        private boolean endOfStream = false;
        private boolean stopRequested;
        private TrackListener listener;

        public SampleReader(MediaExtractor extractor) {
            this.extractor = extractor;
            this.bufferInfo = new MediaCodec.BufferInfo();
        }

        /**
         * Fills bufferInfo with the size, flags and time of the current sample, always at offset
         * 0; readSampleData gives a negative size when no sample is left, so nothing is delivered
         * then.
         */
        private int readSample(MediaExtractor extractor, ByteBuffer byteBuffer) {
            int size = extractor.readSampleData(byteBuffer, 0);
            long timeUs = extractor.getSampleTime();
            int track = extractor.getSampleTrackIndex();
            int flags = extractor.getSampleFlags();
            bufferInfo.size = size;
            bufferInfo.offset = 0;
            bufferInfo.flags = flags;
            bufferInfo.presentationTimeUs = timeUs;
            return track;
        }

        public void setListener(TrackListener listener) {
            this.listener = listener;
        }

        public void setStopRequested(boolean stop) {
            this.stopRequested = stop;
        }

        public void run() {
            // A single 512 KiB buffer (524,288 bytes) is reused for every sample, so a listener
            // must be done with its content before it returns.
            ByteBuffer data = ByteBuffer.allocate(512 * 1024);

            // retrieve and publish the video format
            if (listener != null) {
                // Reads the format with the extractor's track index before onFormatChanged can
                // replace outputVideoTrack with the muxer's index.
                MediaFormat format = videoExtractor.getTrackFormat(outputVideoTrack);
                listener.onFormatChanged(format);
            }

            boolean endOfStream = this.endOfStream;
            while (true) {
                // read the sample data into a ByteBuffer
                if (!endOfStream) {
                    readSample(extractor, data);
                    // advance() returning false marks the end, but the sample just read is still
                    // delivered below.
                    endOfStream = !this.extractor.advance();
                    if (bufferInfo.size > 0) {
                        if (listener != null) {
                            listener.onSampleData(data, bufferInfo);
                        }
                    }
                }
                // A stop request is only seen between samples, so a listener blocked in
                // onSampleData delays it.
                if (endOfStream || stopRequested) {
                    break;
                }
            }
            // notify listener
            if (listener != null) {
                // Passes whether a stop was requested, which finishIfDone treats as a cancel.
                listener.onEndOfStream(stopRequested);
            }
        }
    }
}
