/*
 * Reads the audio and video samples of one media file, in the order the file stores them, and
 * hands them unchanged to an ExtractListener. prepare opens a separate MediaExtractor for each
 * track, so that each track can be read by its own thread from its own position; start then
 * launches one thread per track that was found. Each thread reports its track format, then every
 * sample, then releases its extractor and marks itself done. The done flags are updated under the
 * object lock, so the single onExtractFinish notice fires only after every present track is done.
 * cancel sets a volatile flag that the threads check after each sample, then waits for them to
 * end.
 */
package com.garbeto.media.shortvideo.combine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;

/**
 * 视频剪辑抽取器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoClipExtractor {
    /**
     * Codes returned by prepare; prepare also returns 2 when neither an audio nor a video track is
     * found.
     */
    static final int ERROR_NO_ERROR = 0;
    static final int ERROR_INPUT_PATH = 1;

    private String inputPath;

    private MediaExtractor audioExtractor;
    private MediaExtractor videoExtractor;
    /**
     * -1 means no track of that kind was found or the extractor could not be opened.
     */
    private int audioTrackIndex = -1;
    private int videoTrackIndex = -1;

    private AudioExtractThread audioThread;
    private VideoExtractThread videoThread;

    private boolean hasAudio;
    private boolean hasVideo;

    /**
     * The done flags and finished start true, so cancel before any start returns at once and the
     * first start is allowed; start clears all three.
     */
    private boolean audioDone = true;
    private boolean videoDone = true;

    private boolean finished = true;
    private volatile boolean cancelled = false;

    private boolean prepared = false;

    ExtractListener listener;

    public void setInputPath(String input) {
        inputPath = input;
    }

    public void setListener(ExtractListener l) {
        listener = l;
    }

    public int prepare() {
        if (TextUtils.isEmpty(inputPath)) {
            return ERROR_INPUT_PATH;
        }

        // The two extractors are opened independently, and a failure while opening either is only
        // printed. The failed track keeps index -1, so one bad track does not stop the other.
        // Example: an audio-only file gives video index -1, and its extractor is released just
        // below.
        try {
            audioExtractor = MediaUtil.createExtractor(inputPath);
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(audioExtractor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            videoExtractor = MediaUtil.createExtractor(inputPath);
            videoTrackIndex = MediaUtil.getAndSelectVideoTrackIndex(videoExtractor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (audioTrackIndex == -1 && audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (videoTrackIndex == -1 && videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        // Returns 2 with no track; otherwise each has flag is set for the tracks that were found.
        if (audioTrackIndex == -1 && videoTrackIndex == -1) {
            LFLog.d("VideoClipExtractor", "Prepare fail, no track");
            return 2;
        } else {
            if (audioTrackIndex != -1) {
                hasAudio = true;
            }
            if (videoTrackIndex != -1) {
                hasVideo = true;
            }
        }

        // start requires this flag, and notifyIfFinished clears it, so each prepare allows exactly
        // one run.
        prepared = true;
        return ERROR_NO_ERROR;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        // A run already in progress is neither restarted nor reset.
        if (!finished) {
            return;
        }
        finished = false;
        cancelled = false;
        audioDone = false;
        videoDone = false;
        // The video and audio threads run concurrently, so the listener's video and audio
        // callbacks can interleave.
        if (hasVideo) {
            videoThread = new VideoExtractThread();
            videoThread.start();
        }
        if (hasAudio) {
            audioThread = new AudioExtractThread();
            audioThread.start();
        }
    }

    public void cancel() {
        if (finished) {
            return;
        }
        // The flag is read only after a sample has been delivered, so a listener call in progress
        // still completes. Both threads are joined, which blocks the caller until no more data
        // callbacks can come.
        cancelled = true;
        if (videoThread != null) {
            try {
                videoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (audioThread != null) {
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class VideoExtractThread extends Thread {

        @Override
        public void run() {
            // The format is reported before any sample, so the listener can set up its output
            // track first.
            MediaFormat mediaFormat = videoExtractor.getTrackFormat(videoTrackIndex);
            if (listener != null) {
                listener.onVideoFormat(mediaFormat);
            }

            // Rewinds to the sync sample at or before time 0, so reading starts from the first
            // decodable sample.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // One buffer of at least 500 KiB, or the track's maximum sample size if larger, and one
            // BufferInfo are reused for every sample; the listener must use or copy them before
            // returning.
            int bufferSize = 500 * 1024;
            if (mediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                bufferSize = Math.max(bufferSize, mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
            ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean endOfStream = false;
            while (true) {
                // readSampleData fills the shared buffer from position 0; the sample's size, time
                // and flags are copied into the reused BufferInfo with offset 0.
                int sampleSize = videoExtractor.readSampleData(inputBuffer, 0);
                long presentationTimeUs = videoExtractor.getSampleTime();
                int flag = videoExtractor.getSampleFlags();

                info.size = sampleSize;
                info.offset = 0;
                info.flags = flag;
                info.presentationTimeUs = presentationTimeUs;


                if (listener != null) {
                    listener.onVideoData(inputBuffer, info);
                }
                // advance() returning false means the track has no more samples; a cancel also
                // ends the loop after the current sample.
                endOfStream = (!videoExtractor.advance()) || cancelled;
                if (endOfStream) {
                    break;
                }
            }
            // The extractor is released before the finish notice, which may already start the
            // next clip on this thread.
            videoExtractor.release();
            markVideoDone();
        }
    }

    private class AudioExtractThread extends Thread {

        @Override
        public void run() {
            MediaFormat mediaFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            if (listener != null) {
                listener.onAudioFormat(mediaFormat);
            }

            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // Audio samples are read into a fixed 5 KiB buffer, reused for every sample, and a
            // BufferInfo that is also reused.
            ByteBuffer inputBuffer = ByteBuffer.allocate(5 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean endOfStream = false;
            while (true) {
                int sampleSize = audioExtractor.readSampleData(inputBuffer, 0);
                long presentationTimeUs = audioExtractor.getSampleTime();
                int flag = audioExtractor.getSampleFlags();

                info.size = sampleSize;
                info.offset = 0;
                info.flags = flag;
                info.presentationTimeUs = presentationTimeUs;


                if (listener != null) {
                    listener.onAudioData(inputBuffer, info);
                }
                endOfStream = (!audioExtractor.advance()) || cancelled;
                if (endOfStream) {
                    break;
                }
            }
            // The extractor is released before the done mark, as on the video thread.
            audioExtractor.release();
            markAudioDone();
        }
    }

    /**
     * Synchronized, so the two threads set and check the done flags under one lock; whichever
     * thread finishes second triggers the notice.
     */
    private synchronized void markVideoDone() {
        videoDone = true;
        notifyIfFinished();
    }

    private synchronized void markAudioDone() {
        audioDone = true;
        notifyIfFinished();
    }

    /**
     * Runs under the caller's lock. The finished guard allows one notice per run, and the listener
     * is called on the thread that finished last while that lock is held.
     */
    private void notifyIfFinished() {
        if (finished) {
            return;
        }
        if (hasAudio && !audioDone) {
            return;
        }
        if (hasVideo && !videoDone) {
            return;
        }
        finished = true;
        prepared = false;
        if (listener != null) {
            listener.onExtractFinish(cancelled);
        }
    }

    /**
     * All callbacks run on the extractor's worker threads; video callbacks and audio callbacks
     * come from different threads.
     */
    public interface ExtractListener {
        void onVideoFormat(MediaFormat format);

        void onAudioFormat(MediaFormat format);

        void onVideoData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onAudioData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onExtractFinish(boolean cancelled);
    }

}
