/*
 * Joins several media files end to end into one MP4 file by copying their encoded samples without
 * re-encoding. prepare checks the paths; for more than one input it opens the first readable clip
 * with a VideoClipExtractor and creates a MediaMuxer. combine either copies a lone input file on a
 * background thread, or starts the extractor with this object as its listener. Each sample
 * callback writes into the muxer, shifting timestamps past the end of the earlier clips; samples
 * that arrive before the muxer has its tracks are cloned into queues and written once it starts.
 * onExtractFinish opens the next clip, and after the last clip it releases the muxer and posts
 * onFinish to the main thread.
 */
package com.garbeto.media.shortvideo.combine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.utils.WeakHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频合并器，将多段视频按序合并，输出为一个视频。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCombiner implements VideoClipExtractor.ExtractListener {

    public static final String TAG = "VideoCombiner";

    /**
     * Error codes returned by prepare.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_INPUT_PATH = 11;
    public static final int ERROR_OUTPUT_PATH = 12;
    public static final int ERROR_MUXER = 13;

    /**
     * Volatile because it is written on worker threads (the single-file copy thread and the
     * extractor finish path) and read by combine and cancel on the caller's thread.
     */
    private volatile boolean idle = true;
    private boolean prepared;
    private boolean copyVideo = true;
    private boolean copyAudio = true;

    private String outputPath;
    private List<String> inputPaths;

    private WeakHandler handler;
    private MediaMuxer muxer;
    private VideoClipExtractor clipExtractor;

    private OnVideoCombineListener listener;

    /**
     * Parallel queues: the nth info belongs to the nth buffer. They are filled while the muxer is
     * not started and drained by the flush methods.
     */
    private LinkedList<MediaCodec.BufferInfo> videoInfos;
    private LinkedList<ByteBuffer> videoBuffers;
    private LinkedList<MediaCodec.BufferInfo> audioInfos;
    private LinkedList<ByteBuffer> audioBuffers;

    private MediaFormat audioFormat;
    private MediaFormat videoFormat;

    /**
     * Indexes returned by muxer.addTrack and used by every write to that track.
     */
    private int audioTrack;
    private int videoTrack;
    private boolean muxerStarted;
    /**
     * Last timestamps written per track, in microseconds on the output timeline; after each clip
     * both are set to timeOffset.
     */
    private long lastAudioTimeUs;
    private long lastVideoTimeUs;
    /**
     * Added to every sample time of the current clip; it equals the later of the two last written
     * times at the end of the previous clip.
     */
    private long timeOffset;
    /**
     * Index of the next input for openNextClip to try; prepare, cancel and finish reset it to 0.
     */
    private int clipIndex;

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setInputPaths(List<String> inputs) {
        inputPaths = inputs;
    }

    public void setListener(OnVideoCombineListener listener) {
        this.listener = listener;
    }

    public VideoCombiner() {
        // The handler is bound to the main looper, so onFinish is delivered on the main thread.
        handler = new WeakHandler(Looper.getMainLooper());
    }

    /**
     * Creates and at once releases an AVC decoder when the device reports support for one; any
     * failure is only logged and does not change the result of prepare.
     */
    private void checkAvcDecoder() {
        if (!DeviceCapability.supportsAvcDecoder()) {
            return;
        }
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (Throwable e) {
            LFLog.e(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                if (null != mediaCodec) {
                    mediaCodec.release();
                }
            } catch (Throwable e) {
                LFLog.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 准备合并，分配内存。
     *
     * @return 错误码
     */
    public int prepare() {
        checkAvcDecoder();
        clipIndex = 0;
        if (inputPaths == null || inputPaths.size() == 0) {
            LFLog.d(TAG, "Prepare fail, no input path");
            return ERROR_INPUT_PATH;
        }
        if (TextUtils.isEmpty(outputPath)) {
            LFLog.d(TAG, "Prepare fail, no output path");
            return ERROR_OUTPUT_PATH;
        }
        Log.i(TAG, "prepare combine videos:" + inputPaths.size());
        // With a single input no extractor or muxer is created, because combine copies that file
        // directly.
        if (inputPaths.size() > 1) {
            // openNextClip skips inputs whose extractor fails to prepare; false means none of the
            // inputs could be opened.
            if (!openNextClip()) {
                LFLog.d(TAG, "Prepare fail, no input path");
                return ERROR_INPUT_PATH;
            }

            try {
                muxer = new MediaMuxer(outputPath,
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                e.printStackTrace();
                LFLog.d(TAG, "Prepare fail, fail to start muxer");
                return ERROR_MUXER;
            }
        }
        // The queues are created here, and prepared guards combine, so combine before a successful
        // prepare returns without touching them.
        prepared = true;
        videoBuffers = new LinkedList<ByteBuffer>();
        videoInfos = new LinkedList<MediaCodec.BufferInfo>();
        audioBuffers = new LinkedList<ByteBuffer>();
        audioInfos = new LinkedList<MediaCodec.BufferInfo>();
        LFLog.d(TAG, "Prepare success");
        return NO_ERROR;
    }

    /**
     * 取消
     */
    public void cancel() {
        if (idle) {
            return;
        }
        // The extractor's listener is cleared first, so its finish notice cannot reach
        // onExtractFinish and open another clip or post onFinish. The extractor's cancel then
        // blocks until its threads stop, so the muxer is released only after the last write. For a
        // single input there is no extractor, and the copy thread still runs and posts onFinish.
        if (clipExtractor != null) {
            clipExtractor.setListener(null);
            clipExtractor.cancel();
        }
        idle = true;
        prepared = false;
        clipIndex = 0;
        releaseMuxer();
        Log.i(TAG, "cancel combine");
    }

    /**
     * 选择视频源、音频源的复制操作，默认会进行复制。
     *
     * @param video 是否复制视频轨
     * @param audio 是否复制音频轨
     */
    public void copyVideoAudio(boolean video, boolean audio) {
        // A track whose flag is false is never added to the muxer or written, and startMuxer does
        // not wait for that track's format.
        copyVideo = video;
        copyAudio = audio;
    }

    /**
     * 开始合并，一个合并任务完成后，才能开始下个合并任务。
     */
    public void combine() {
        if (!prepared) {
            return;
        }
        if (!idle) {
            return;
        }
        // The busy flag is set before any work, so a second combine while a job runs returns at
        // the idle check.
        idle = false;
        // Every job starts its timeline at zero and drops samples and formats cached by an earlier job.
        videoFormat = null;
        audioFormat = null;
        lastAudioTimeUs = 0;
        lastVideoTimeUs = 0;
        timeOffset = 0;
        videoBuffers.clear();
        videoInfos.clear();
        audioBuffers.clear();
        audioInfos.clear();

        // Records the number of input segments in the shared metadata.
        MetaDataBuilder.getInstance().put("video-seg", String.valueOf(inputPaths.size()));

        // A single input is copied byte for byte on a new thread. The duration reported is the
        // file's METADATA_KEY_DURATION value, which is in milliseconds, with no conversion.
        if (inputPaths.size() == 1) {
            Log.i(TAG, "Combine finished with one video.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File src = new File(inputPaths.get(0));
                    File dst = new File(outputPath);
                    FileUtil.copyFile(src, dst);


                    String videoPath = dst.getPath();
                    int width = 0;
                    int height = 0;
                    long duration = 0;
                    int bitRate = 0;
                    int angle = 0;
                    // Each value stays 0 when its key is absent or empty; a retriever or parse
                    // error is logged, and the values not yet read keep their defaults.
                    if (!TextUtils.isEmpty(videoPath)) {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                            retriever.setDataSource(file.getAbsolutePath());
                            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            if (!TextUtils.isEmpty(w)) {
                                width = Integer.valueOf(w);
                            }

                            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            if (!TextUtils.isEmpty(h)) {
                                height = Integer.valueOf(h);
                            }
                            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (!TextUtils.isEmpty(d)) {
                                duration = Long.valueOf(d);
                            }

                            String b = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if (!TextUtils.isEmpty(b)) {
                                bitRate = Integer.valueOf(b);
                            }

                            String a = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                            if (!TextUtils.isEmpty(a)) {
                                angle = Integer.valueOf(a);
                            }
                            } catch (Exception e) {
                                LFLog.e(TAG, Log.getStackTraceString(e));
                            } finally {
                                try { retriever.release(); } catch (java.io.IOException ignored) { }
                            }
                        }
                    }

                    // idle and prepared are reset before the post, so a listener may prepare and
                    // start a new job from onFinish.
                    idle = true;
                    prepared = false;
                    final long finalDuration = duration;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinish(false, finalDuration);
                            }
                        }
                    });

                }
            }).start();

        } else {
            // The extractor was opened by prepare; from here on its callbacks arrive on its own
            // worker threads.
            clipExtractor.setListener(this);
            clipExtractor.start();
            Log.i(TAG, "Combine start");
        }
    }

    @Override
    public void onVideoFormat(MediaFormat format) {
        LFLog.d(TAG, "Video format arrive.");
        // Runs on the video thread. Later clips also set this field, but once the muxer has
        // started, startMuxer does nothing, so the output tracks keep the first clip's formats.
        videoFormat = format;
        startMuxer();
    }

    @Override
    public void onAudioFormat(MediaFormat format) {
        LFLog.d(TAG, "Audio format arrive.");
        audioFormat = format;
        startMuxer();
    }

    @Override
    public synchronized void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Empty samples and samples flagged as codec config are not written as samples.
        if (bufferInfo.size == 0) {
            return;
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if (!copyVideo) {
            return;
        }
        writeVideoSample(buffer, bufferInfo);
    }

    @Override
    public synchronized void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) {
            return;
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if (!copyAudio) {
            return;
        }
        writeAudioSample(buffer, bufferInfo);
    }

    @Override
    public void onExtractFinish(boolean abort) {
        LFLog.d(TAG, "One Clip combine finish.");

        // Example: a clip ends with its last video sample at 2,000,000 µs and its last audio
        // sample at 1,980,000 µs, so timeOffset is 2,000,000 and both last times are set to it.
        // The next clip's first sample at 0 µs then maps to 2,000,000, which is within 9643 µs of
        // the last time, so it is written at 2,009,643.
        timeOffset = lastVideoTimeUs > lastAudioTimeUs ? lastVideoTimeUs
                : lastAudioTimeUs;
        if (abort) {
            finish(true, timeOffset);
        } else {
            lastVideoTimeUs = timeOffset;
            lastAudioTimeUs = lastVideoTimeUs;
            // Runs on the thread of the extractor that finished last, so the next clip's extractor
            // is prepared and started from that thread.
            if (openNextClip()) {
                clipExtractor.setListener(this);
                clipExtractor.start();
            } else {
                LFLog.d(TAG, "All Clips combine finish.");
                finish(false, timeOffset);
            }
            LFLog.d(TAG, "Clips start time: " + timeOffset);
        }
    }

    /**
     * State is reset before the post. durationUs is turned into milliseconds by integer division,
     * so 2,009,643 µs becomes 2009 ms.
     */
    private void finish(final boolean abort, final long durationUs) {
        idle = true;
        prepared = false;
        clipIndex = 0;
        releaseMuxer();
        if (listener != null) {
            final long durationMs = durationUs / 1000;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(abort, durationMs);
                }
            });
        }
    }

    private synchronized void startMuxer() {
        // Starts once per muxer, and only when every copied track has its format, since MediaMuxer
        // needs all its tracks added before start. Example: with both tracks copied, the audio
        // format arriving first just returns; the video format then adds both tracks, starts the
        // muxer and writes the queued samples, video first.
        if (!muxerStarted) {
            if (videoFormat != null || !copyVideo) {
                if (audioFormat != null || !copyAudio) {
                    if (copyVideo) {
                        videoTrack = muxer.addTrack(videoFormat);
                    }
                    if (copyAudio) {
                        audioTrack = muxer.addTrack(audioFormat);
                    }
                    muxer.start();
                    muxerStarted = true;
                    if (copyVideo) {
                        flushVideoSamples();
                    }
                    if (copyAudio) {
                        flushAudioSamples();
                    }
                    Log.d(TAG, "Combine Muxer start" +
                            ",VT:" + videoTrack + ", AT:" + audioTrack);
                }
            }
        }
    }

    /**
     * A null muxer is skipped, but muxerStarted is still cleared; errors during release are only
     * printed.
     */
    private synchronized void releaseMuxer() {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer = null;
        }
        Log.d(TAG, "Muxer Release.");
        muxerStarted = false;
    }

    private synchronized void writeVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            cacheVideoSample(buffer, info);
            return;
        }
        // Moves the sample onto the output timeline and keeps times strictly rising. Any time not
        // more than 9643 µs past the last written one is set to exactly last + 9643; for example,
        // last 1,000,000 and incoming 1,005,000 gives 1,009,643. The rule is skipped while the
        // last time is 0, and the caller's BufferInfo is changed in place.
        long time = info.presentationTimeUs + timeOffset;
        if (time <= lastVideoTimeUs + 9643 && lastVideoTimeUs != 0) {
            //时间也得连贯
            time = lastVideoTimeUs + 9643;
        }
        lastVideoTimeUs = time;
        info.presentationTimeUs = lastVideoTimeUs;
        try {
            muxer.writeSampleData(videoTrack, buffer, info);
        } catch (IllegalArgumentException e) {
            // The exception is rethrown with the track index appended, and it ends up on the
            // extractor thread that delivered the sample.
            IllegalArgumentException ee = new IllegalArgumentException(e.getMessage() + "[vt:" + videoTrack + "]");
            throw ee;
        }
    }

    private synchronized void writeAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            cacheAudioSample(buffer, info);
            return;
        }
        // Same timeline shift and 9643 µs minimum step as for video, kept separately for the audio
        // track.
        long time = info.presentationTimeUs + timeOffset;
        if (time <= lastAudioTimeUs + 9643 && lastAudioTimeUs != 0) {
            time = lastAudioTimeUs + 9643;
        }
        lastAudioTimeUs = time;
        info.presentationTimeUs = lastAudioTimeUs;
        try {
            muxer.writeSampleData(audioTrack, buffer, info);
        } catch (IllegalArgumentException e) {
            IllegalArgumentException ee = new IllegalArgumentException(e.getMessage() + "[at:" + audioTrack + "]");
            throw ee;
        }
    }

    private synchronized void cacheVideoSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // A clone is needed because the extractor reuses one buffer and one BufferInfo for every
        // sample. The copy keeps the clip's own time; timeOffset is added when the sample is
        // flushed.
        EncodedChunk sample = MediaUtil.clone(buffer, info);
        videoInfos.add(sample.info);
        videoBuffers.add(sample.data);
    }

    private synchronized void cacheAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        EncodedChunk sample = MediaUtil.clone(buffer, info);
        audioInfos.add(sample.info);
        audioBuffers.add(sample.data);
    }

    /**
     * Takes from both queues in step until the info queue is empty; each sample goes through
     * writeVideoSample, so the same timestamp rule applies.
     */
    private synchronized void flushVideoSamples() {
        while (true) {
            MediaCodec.BufferInfo info = videoInfos.poll();
            if (info == null) {
                break;
            }
            ByteBuffer buffer = videoBuffers.poll();
            writeVideoSample(buffer, info);
        }
    }

    /**
     * Drains the audio queues in step, in arrival order, through writeAudioSample.
     */
    private synchronized void flushAudioSamples() {
        while (true) {
            MediaCodec.BufferInfo info = audioInfos.poll();
            if (info == null) {
                break;
            }
            ByteBuffer buffer = audioBuffers.poll();
            writeAudioSample(buffer, info);
        }
    }

    /**
     * Tries the inputs from clipIndex onward and moves past each one whether it prepares or not.
     * It returns true with clipExtractor on the first input that prepares, and false once the list
     * is used up. Example: with inputs a, b, c and no track in a, it stops with clipIndex 2 and
     * the extractor on b.
     */
    private boolean openNextClip() {
        while (true) {
            if (clipIndex == inputPaths.size()) {
                return false;
            }
            clipExtractor = new VideoClipExtractor();
            clipExtractor.setInputPath(inputPaths.get(clipIndex));
            int status = clipExtractor.prepare();
            clipIndex++;
            if (status == VideoClipExtractor.ERROR_NO_ERROR) {
                return true;
            }
        }
    }

    /**
     * Called on the main thread; cancel is the abort flag, and duration is in milliseconds.
     */
    public interface OnVideoCombineListener {
        void onFinish(boolean cancel, long duration);
    }

}
