/*
 * Writes encoded video and audio samples into an MP4 file through MediaMuxer. The muxer is created
 * only once every needed track has delivered its format, so earlier samples are queued in paired
 * info/buffer lists and flushed later. While a video track exists, audio is always queued and
 * written just ahead of each later video frame, which keeps the file in time order. Every written
 * sample gets a rewritten timestamp at least 9643 above the previous one of its track, and the
 * methods touching the queues, muxer and timestamps run under the instance lock.
 */
package com.garbeto.media.processor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.garbeto.media.shortvideo.buffer.EncodedChunk;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

@TargetApi(18)
public class Mp4Processor implements IProcessor {
    public static final String TAG = "Mp4Processor";

    public boolean needVideo = true;
    public boolean needAudio = true;
    public String filePath;
    public MediaMuxer muxer;
    public int videoTrack;
    public int audioTrack;
    public MediaFormat videoFormat;
    public MediaFormat audioFormat;
    /**
     * True only between a successful muxer.start() and releaseMuxer; while it is false, samples
     * are queued rather than written.
     */
    public volatile boolean muxerStarted;
    /**
     * Last timestamp written for each track, in microseconds. start() resets both to 0, and
     * audioPts still being 0 is how handleVideoData tells that no audio has been written yet.
     */
    public long videoPts = 0;
    public long audioPts = 0;

    /**
     * Timestamp of the first sample written after start(), taken from audioPts or videoPts
     * depending on useAudioPts; getDuration measures from it.
     */
    public long startPts;
    public boolean firstFrame = true;

    /**
     * Each buffer list stays in step with its info list, because entries are added and polled in
     * pairs.
     */
    public LinkedList<ByteBuffer> videoBuffers = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo> videoInfos = new LinkedList<>();
    public LinkedList<ByteBuffer> audioBuffers = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo> audioInfos = new LinkedList<>();

    @Override
    public void setNeedVideoAudio(boolean needVideo, boolean needAudio) {
        this.needVideo = needVideo;
        this.needAudio = needAudio;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onVideoFormatChange(MediaFormat format) {
        handleVideoFormat(format);
    }

    @Override
    public void onVideoData(ByteBuffer data, MediaCodec.BufferInfo info) {
        // Empty buffers and codec-config buffers are dropped; the codec-specific data reaches the
        // muxer through the format given to addTrack.
        if(info.size == 0) {
            return;
        }
        if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        handleVideoData(data, info);
    }

    @Override
    public void onAudioFormatChange(MediaFormat format) {
        handleAudioFormat(format);
    }

    @Override
    public void onAudioData(ByteBuffer data, MediaCodec.BufferInfo info) {
        if(info.size == 0) {
            return;
        }
        if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // With a video track, audio is always queued so handleVideoData can write it in order
        // ahead of video frames; audio-only recordings write straight away.
        if(needVideo){
            queueAudio(data, info);
        } else {
            writeAudio(data, info);
        }
    }

    @Override
    public void start() {
        // Resetting startPts lets the next written sample set a new start. The muxer may start
        // right here if both formats arrived before start().
        videoPts = 0;
        audioPts = 0;
        startPts = 0;
        startMuxerIfReady();
    }

    @Override
    public void stop() {
        releaseMuxer();
        videoFormat = null;
        audioFormat = null;
        firstFrame = true;
        LFLog.d(TAG, "Stop Pts: " + videoPts);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {

    }

    private synchronized void startMuxerIfReady(){
        // Starts only when every needed track has a format; a track that is not needed counts as
        // ready.
        if (!muxerStarted &&
                (videoFormat != null || !needVideo) &&
                (audioFormat != null || !needAudio)){
            try {
                muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the file cannot be opened, no muxer exists, muxerStarted stays false and the
            // update listener is told.
            if(muxer == null){
                if(updateListener != null){
                    updateListener.onError();
                }
                return;
            }
            if(needVideo) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            if(needAudio){
                audioTrack = muxer.addTrack(audioFormat);
            }
            muxer.start();
            muxerStarted = true;
            LFLog.d(TAG, "Muxer start.");

            // In audio-pts mode, queued video waits until audio has been written, since its
            // timestamps come from audioPts. With video present, queued audio is left for
            // handleVideoData to interleave.
            if(needVideo) {
                if(!useAudioPts){
                    writePendingVideo();
                }
            } else if(needAudio) {
                writePendingAudioQueue();
            }
            LFLog.d(TAG, "Buffer End");
        }
    }

    private synchronized void handleVideoFormat(MediaFormat format){
        LFLog.d(TAG, "Video Format Come");
        videoFormat = format;
        startMuxerIfReady();
    }

    private synchronized void handleVideoData(ByteBuffer data, MediaCodec.BufferInfo info){
        if(!muxerStarted) {
            queueVideo(data, info);
        } else {
            if(muxer == null) return;

            // Queued audio older than this frame is written first; in audio-pts mode all queued
            // audio goes out.
            if(needAudio) {
                writePendingAudio(info);
            }
            // With no audio written yet there is no timestamp to give the frame, so it waits in
            // the queue.
            if(useAudioPts && audioPts == 0) {
                queueVideo(data, info);
                return;
            }

            writePendingVideo();
            writeVideo(data, info);
        }
    }

    private synchronized void queueVideo(ByteBuffer data, MediaCodec.BufferInfo info){
        EncodedChunk chunk = MediaUtil.clone(data, info);
        videoInfos.addLast(chunk.info);
        videoBuffers.addLast(chunk.data);
    }

    private void writeVideo(ByteBuffer data, MediaCodec.BufferInfo info){
        LFLog.d(TAG, "videoPts Buffer:" + info.presentationTimeUs);
        // Takes the larger of the source timestamp and the previous one plus 9643, so timestamps
        // strictly rise. With a previous value of 100000, a source of 105000 gives 109643, while a
        // source of 120000 is kept as it is.
        long newVideoPts = useAudioPts ? audioPts : info.presentationTimeUs;
        videoPts = newVideoPts > videoPts + 9643 ? newVideoPts : videoPts + 9643;
        // A startPts of 0 means nothing has been written since start(), so this sample fixes the
        // start.
        if(startPts == 0){
            startPts = useAudioPts ? audioPts : videoPts;
            LFLog.e(TAG, "startPts :" + startPts);
        }

        if(firstFrame) {
            LFLog.d(TAG, "First frame pts: " + videoPts + "/" + (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) + "/" + info.presentationTimeUs);
            firstFrame = false;
        }
        info.presentationTimeUs = videoPts;
        muxer.writeSampleData(videoTrack, data, info);
        if(updateListener != null){
            updateListener.onProgress(getDuration());
        }
    }

    private synchronized void writePendingVideo(){
        MediaCodec.BufferInfo info;
        while ((info = videoInfos.poll()) != null){
            ByteBuffer data = videoBuffers.poll();
            writeVideo(data, info);
        }
    }

    private synchronized void handleAudioFormat(MediaFormat format){
        LFLog.d(TAG, "Audio Format Come");
        audioFormat = format;
        startMuxerIfReady();
    }

    private synchronized void writePendingAudio(MediaCodec.BufferInfo videoInfo){
        MediaCodec.BufferInfo info;
        // Peeks before polling, so audio that is not older than the video frame stays queued for a
        // later frame.
        while ((info = audioInfos.peek()) != null && (useAudioPts || info.presentationTimeUs < videoInfo.presentationTimeUs)){
            ByteBuffer data = audioBuffers.poll();
            info = audioInfos.poll();
            writeAudio(data, info);
        }
    }

    private synchronized void writePendingAudioQueue(){
        MediaCodec.BufferInfo info;
        while ((info = audioInfos.poll()) != null){
            ByteBuffer data = audioBuffers.poll();
            writeAudio(data, info);
        }
    }

    private synchronized void queueAudio(ByteBuffer data, MediaCodec.BufferInfo info){
        EncodedChunk chunk = MediaUtil.clone(data, info);
        audioInfos.add(chunk.info);
        audioBuffers.add(chunk.data);
    }

    private synchronized void writeAudio(ByteBuffer data, MediaCodec.BufferInfo info){
        if(muxerStarted && muxer == null) return;

        if(!muxerStarted) {
            queueAudio(data, info);
        } else {
            long newAudioPts = info.presentationTimeUs;
            audioPts = newAudioPts > audioPts + 9643 ? newAudioPts : audioPts + 9643;
            LFLog.d(TAG, "audioPts Buffer:" + info.presentationTimeUs);
            if(startPts == 0){
                startPts = useAudioPts ? audioPts : videoPts;
                LFLog.e(TAG, "startPts :" + startPts);
            }
            info.presentationTimeUs = audioPts;
            muxer.writeSampleData(audioTrack, data, info);
            if(updateListener != null){
                updateListener.onProgress(getDuration());
            }
        }
    }

    private synchronized void releaseMuxer(){
        if(muxer != null){
            // Queued samples are flushed before release, using the same timestamp rewriting as
            // live samples.
            if(needVideo) {
                writePendingVideo();
            }
            if(needAudio) {
                writePendingAudioQueue();
            }
            try {
                muxer.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            muxer = null;
        } else {
            videoBuffers.clear();
            videoInfos.clear();
            audioBuffers.clear();
            audioInfos.clear();
        }

        LFLog.d(TAG, "Muxer Release.");
        muxerStarted = false;
    }

    public synchronized long getDuration(){
        long pts = useAudioPts ? audioPts : videoPts;
        // Converts microseconds to milliseconds: a pts of 3000000 with a startPts of 1000000 gives
        // 2000.
        return (pts - startPts) / 1000;
    }

    /**
     * When true, video frames take audioPts as their timestamp and the duration follows the audio
     * track.
     */
    public boolean useAudioPts;
    public void setUseAudioPts(boolean useAudioPts) {
        this.useAudioPts = useAudioPts;
    }

    public UpdateListener updateListener;
    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateListener {
        void onProgress(long progress);

        /**
         * The output file cannot be opened, so nothing of this recording is written.
         */
        void onError();
    }
}
