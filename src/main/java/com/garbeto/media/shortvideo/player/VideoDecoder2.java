/*
 * Plays a video track backwards: a decode thread seeks the extractor to the sync sample before a
 * GOP's end, decodes that GOP forward through a MediaCodec rendering to a surface, copies each
 * frame into a texture and collects them newest-first. Finished GOPs move into a bounded queue
 * that feeds the FrameListener one frame per loop pass, then the thread steps back to the previous
 * GOP. Call createRenderer, then setSource, then start; pause, resume and the seek methods reach
 * the thread through stateLock, its condition and shared flags. Caller-facing times are duration
 * minus source pts, in microseconds.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.opengl.TextureRenderer;
import com.garbeto.media.shortvideo.effect2.VideoInfo;
import com.garbeto.media.utils.LFLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decodes a video track backwards, one GOP at a time, and hands the decoded
 * frames out as textures in reverse order.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoDecoder2 implements PlaybackController {
    /**
     * Written by pause() and resume() under stateLock. While true, handleWait blocks the decode
     * thread on stateCondition.
     */
    public volatile boolean paused = false;
    /**
     * Loop condition of the decode thread; set by start, cleared by release and releaseResources.
     */
    public volatile boolean running;
    /**
     * Set by seekTo and pauseSeekTo, served and cleared by handleWait on the decode thread.
     */
    public volatile boolean seekRequested;
    /**
     * Once true, feedInput queues nothing more; set after the end-of-stream buffer is queued or by
     * directSeekTo(0), cleared by every seek.
     */
    public volatile boolean inputFinished;
    public volatile boolean pauseSeeking = false;
    /**
     * Set to 2 when the decoder cannot be created, and posted to errorListener on the main thread.
     */
    public int errorCode;

    public DecodeThread decodeThread;
    public FrameListener frameListener;
    public PlayerCallbacks.ErrorListener errorListener;
    /**
     * Guards paused and the seek handshake; seekTo waits on stateCondition until handleWait
     * signals it.
     */
    public ReentrantLock stateLock = new ReentrantLock();
    public Condition stateCondition = stateLock.newCondition();
    /**
     * Held around every extractor seek or read together with codec flushes, so the extractor
     * position and codec contents change together.
     */
    public ReentrantLock extractorLock = new ReentrantLock();
    /**
     * Held whenever the shared EGL context is made current, so only one thread draws or recycles
     * textures at a time.
     */
    public ReentrantLock glLock = new ReentrantLock();

    public MediaExtractor extractor;
    public MediaCodec mediaCodec;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public ByteBuffer[] inputBuffers;
    public EffectRenderer eglCore;
    public TextureRenderer textureRenderer;
    public MediaFormat mediaFormat;

    /**
     * Passed to updateTexImage and copyTexture for every decoded frame. Only the decode thread and
     * the pause-seek path touch it, both under glLock.
     */
    public final float[] mvpMatrix = GlBuffers.createIdentityMatrix();
    public final float[] texMatrix = GlBuffers.createIdentityMatrix();

    public final EglCore eglContext;
    public EGLSurface eglSurface;

    public ReentrantLock gopLock = new ReentrantLock();
    /**
     * Source pts of the first sync sample; reverse decoding stops once a GOP starts at or before
     * it.
     */
    public long startPts;
    /**
     * Clip length in microseconds, used to turn source pts into reversed playback time and back.
     */
    public long duration;
    public long seekTargetPts;
    /**
     * Source-time end of the GOP being decoded; an output frame at or past it closes the GOP.
     */
    public long gopEndPts;
    /**
     * Source pts of the sync sample that opens the current GOP; it also becomes the next GOP's end
     * when stepping back.
     */
    public long gopStartPts;
    /**
     * True only while drainOutputReverse runs; handlePauseSeek returns at once while it is set.
     */
    public boolean reversing;
    public boolean decodeFinished;
    public CompletionListener eventListener;
    /**
     * Frames of the current GOP, each prepended, so the head holds the latest source frame, i.e.
     * the earliest reversed time.
     */
    public LinkedList<Frame> gopFrames = new LinkedList<>();
    public final int maxFrameCount = 300;
    /**
     * Ready frames in playback order; flushGopFrames keeps it below capacity so put never blocks.
     */
    public LinkedBlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>(maxFrameCount);

    // Frames whose reversed pts lies beyond this value are dropped after a pause seek
    public long skipBelowPts = Integer.MAX_VALUE;
    /**
     * Playback time requested by requestPauseSeek; handlePauseSeek compares it afterwards to see
     * whether a newer request arrived meanwhile.
     */
    public long pendingSeekPts = 0;
    public boolean seekPending = false;
    /**
     * Tells feedInput to seek back to gopStartPts and flush before its next read, after
     * handlePauseSeek decoded forward past it.
     */
    public boolean pendingPauseSeek;

    /**
     * Monitor the decode loop notifies at the start of every pass; waitForDecodeLoop waits on it.
     */
    public final Object waitLock = new Object();

    /**
     * createRenderer must run before setSource, because setSource configures the codec with the
     * output surface that createRenderer creates.
     */
    public VideoDecoder2(EglCore eglContext, EGLSurface eglSurface, MediaExtractor extractor) {
        this.eglContext = eglContext;
        this.eglSurface = eglSurface;
        this.extractor = extractor;

        decodeThread = new DecodeThread();
    }

    @Override
    public void setSource(VideoInfo videoEffectInfo, MediaFormat mediaFormat) {
        // Kept here, but the codec is configured from it below; duration comes from
        // videoEffectInfo in milliseconds.
        this.mediaFormat = mediaFormat;
        String type = mediaFormat.getString(MediaFormat.KEY_MIME);
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            LFLog.d("DebugEffectEditor", "Prepare fail, can not init video decode MediaCodec");
            // decoder could not be created
            errorCode = 2;
            if (this.errorListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(errorCode);
                    }
                });
            }
            return;
        }
        // Output goes to the EffectRenderer surface, so decoded frames reach updateTexImage
        // instead of CPU buffers.
        codec.configure(mediaFormat, eglCore.getSurface(), null, 0);
        this.mediaCodec = codec;

        // Milliseconds to microseconds, e.g. 10000 ms becomes 10,000,000 us.
        this.duration = videoEffectInfo.getDuration() * 1000L;
    }

    /**
     * Shows one frame outside the reverse pipeline: the surface image is copied into its own
     * texture and handed to the listener at once, timestamped as reversed time.
     */
    private void renderOutputFrame(MediaCodec.BufferInfo mBufferInfo) {
        glLock.lock();

        eglContext.makeCurrent(eglSurface);

        // Latches the latest surface frame; copyTexture then copies it into a separate texture so
        // the surface can take the next frame.
        eglCore.updateTexImage(mvpMatrix);
        int texture = textureRenderer.copyTexture(mvpMatrix);


        eglContext.makeNothingCurrent();
        glLock.unlock();
        Frame frame = new Frame(texture, duration - mBufferInfo.presentationTimeUs);
        frameListener.onFrame(frame);
    }

    // Steps back 500 ms at a time until the sync sample found lies before the given time
    private long recuseDirectSeekTo(long seekTimeUs) {
        // E.g. for 8 s with sync samples every 2 s: seekPos 7.5 s lands on 6 s, 8 > 6, so 6 s is
        // returned; if the sync sample were not earlier, it recurses from 7.5 s.
        long seekPos = Math.max(0, seekTimeUs - 500 * 1000);
        extractor.seekTo(seekPos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        Log.d("DebugEffectEditor", "recuseDirectSeekTo  mExtractor.seekTo : " + seekTimeUs);
        long keyFramePts = extractor.getSampleTime();
        // seekPos 0 ends the recursion, so a target in the first half second returns whatever sync
        // sample lies at or before 0.
        if (seekTimeUs > keyFramePts || seekPos == 0) {
            return keyFramePts;
        }

        return recuseDirectSeekTo(seekPos);
    }

    /**
     * Receives reversed time; duration - pts converts it back to source time for the skip check.
     */
    private void onFrameDecoded(long pts) {
        if (textureRenderer == null) return;
        // After a pause seek, skipBelowPts holds the source seek position; an output frame past it
        // is dropped and the codec flushed, and the first frame at or below it resets the limit.
        if (duration - pts > skipBelowPts) {
            Log.d("DebugEffectEditor", " onFrameDecode don't need this frame, just update, now pts :" + (duration - pts)
                    + " mPauseSeekPts:" + skipBelowPts);
            mediaCodec.flush();
            return;
        }
        skipBelowPts = Integer.MAX_VALUE;

        // gopLock, then glLock: the image must be copied before the codec renders the next output
        // over the surface.
        gopLock.lock();
        glLock.lock();

        eglContext.makeCurrent(eglSurface);
        eglCore.updateTexImage(mvpMatrix);
        int texture = textureRenderer.copyTexture(mvpMatrix);

        eglContext.makeNothingCurrent();
        glLock.unlock();
        gopLock.unlock();

        Frame frame = new Frame(texture, pts);
        Log.d("DebugEffectEditor", " onFrameDecode add mGopFrames pts :" + frame.timestampUs);
        // Prepending reverses the GOP: source frames 8.0, 8.1, 8.2 s with duration 10 s end up as
        // 1.8, 1.9, 2.0 s in order.
        gopFrames.add(0, frame);
    }

    private void loadStartPts() {
        // NEXT_SYNC from 0 finds the first sync sample, which the loop uses as the point to stop
        // stepping back.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
        Log.d("DebugEffectEditor", "getStartPts  mExtractor.seekTo : 0");
        startPts = extractor.getSampleTime();
    }

    private void refreshInputBuffers() {
        inputBuffers = mediaCodec.getInputBuffers();
    }

    /**
     * The next handleWait call blocks until resume, pauseSeekTo or requestPauseSeek signals.
     */
    private void markPaused() {
        stateLock.lock();
        Log.d("DebugEffectEditor", "setPauseState ");
        paused = true;
        stateLock.unlock();
    }

    /**
     * This waits for a single signal, not in a loop. pauseSeekTo and requestPauseSeek signal while
     * paused, so the thread wakes for one pass to serve their request.
     */
    private void handleWait() {
        stateLock.lock();

        if (paused) {
            try {
                stateCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Serves a seek from seekTo or pauseSeekTo: the GOP restarts at the sync sample before the
        // target and ends at the target itself.
        if (seekRequested) {
            inputFinished = false;

            extractorLock.lock();
            Log.d("DebugEffectEditor", "handleWait mExtractor.seekTo " + seekTargetPts);
            extractor.seekTo(seekTargetPts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            gopStartPts = extractor.getSampleTime();
            gopEndPts = seekTargetPts;

            Log.d("DebugEffectEditor", "handleWait set mGopStartPts : " + gopStartPts + " mGopEndPts :" + gopEndPts);
            // Drops frames still queued in the codec from the old position.
            mediaCodec.flush();

            extractorLock.unlock();

            seekRequested = false;
            // Wakes a seekTo caller waiting on stateCondition for this seek to complete.
            stateCondition.signal();
        }
        stateLock.unlock();
    }

    private void feedInput() {
        extractorLock.lock();
        // Re-seeks to the GOP's start so the reverse decode begins at its sync sample again.
        if (pendingPauseSeek) {
            extractor.seekTo(gopStartPts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mediaCodec.flush();
            Log.d("DebugEffectEditor", "inputDataToMediaCodec isPauseSeeked is true seek to : " + gopStartPts);
            pendingPauseSeek = false;
        }
        Log.d("DebugEffectEditor", "inputDataToMediaCodec");
        if (!inputFinished) {
            // Waits up to 12 ms for a free input buffer; if none is free, this pass feeds nothing
            // and the next pass retries.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(12000L);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                int size = extractor.readSampleData(inputBuffer, 0);// 将一部分视频数据读取到inputbuffer中，
                long pts = extractor.getSampleTime(); // 获取当前帧的时间戳
                Log.d("DebugEffectEditor", "inputDataToMediaCodec readSampleData size: " + size + " presentationTime" + pts);
                // A negative size means the extractor has no more samples, so end of stream is
                // signalled to the codec once.
                if (size < 0) {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputFinished = true;
                    Log.d("DebugEffectEditor", "inputDataToMediaCodec inputFinish = true");
                } else {
                    int flags = 0;
                    if (extractor.getSampleFlags() > 0) {
                        flags = extractor.getSampleFlags();
                    }
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, size, pts, flags);
                    extractor.advance();
                    Log.d("DebugEffectEditor", "inputDataToMediaCodec mExtractor.advance");
                }
            }
        }
        extractorLock.unlock();
    }

    /**
     * Takes at most one output buffer per pass; holding stateLock and extractorLock keeps seeks
     * from other threads out while a GOP may close and the next seek is issued.
     */
    private void drainOutputReverse() {
        stateLock.lock();
        extractorLock.lock();
        reversing = true;

        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse start");
        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse mGopStartPts :" + gopStartPts + " mGopEndPts :" + gopEndPts
                + " mDuration:" + duration);
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000L);
        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse mMediaCodec.dequeueOutputBuffer outputBufferIndex:" + outputBufferIndex);

        if (outputBufferIndex >= 0) {
            decodeFinished = false;
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse mMediaCodec.dequeueOutputBuffer BUFFER_FLAG_CODEC_CONFIG");
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                if (frameListener != null) {
                    Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse BUFFER_FLAG_END_OF_STREAM onVideoGopEnd");
                    flushGopFrames();
                }
                directSeekTo(gopStartPts);
                Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse directSeekTo:" + gopStartPts);
            } else {
                boolean render = bufferInfo.size != 0;
                long pts = bufferInfo.presentationTimeUs;
                // Passing true renders the buffer to the output surface, which onFrameDecoded then
                // reads.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, render);
                // The frame at gopStartPts is skipped because it closes the earlier GOP as that
                // GOP's end frame; pts 0 has no earlier GOP, so it is kept.
                if (mediaCodec != null && frameListener != null
                        && render && (pts == 0L || pts != this.gopStartPts)) {
                    long reversedPts = duration - pts;
                    Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse onVideoDecode:" + pts);
                    onFrameDecoded(reversedPts);
                }
                // E.g. GOP 6 s to 8 s: the frame at 8 s closes it, the GOP is flushed and
                // directSeekTo(6 s) sets up 6 s back to the sync sample before it.
                boolean isTagEnd = pts >= this.gopEndPts;
                if (isTagEnd) {
                    if (frameListener != null) {
                        flushGopFrames();
                        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse onVideoGopEnd framePts >= mGopEndPts");
                    }
                    // When the GOP begins at or before the first sync sample there is nothing
                    // earlier, so decoding is marked finished for the decode loop to handle.
                    if (this.gopStartPts > this.startPts) {
                        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse mGopStartPts > mStartPts directSeekTo\uff1a" + this.gopStartPts);
                        directSeekTo(this.gopStartPts);
                    } else {
                        decodeFinished = true;
                        Log.d("DebugEffectEditor", " getMediaCodecOutDataReverse decode finish  now pts is "
                                + pts + " startPts is  " + this.startPts + " mGopStartPts :" + this.gopStartPts);
                        if (frameListener != null) {
                        }
                    }
                }
            }
        }
        reversing = false;
        extractorLock.unlock();
        stateLock.unlock();
        Log.d("DebugEffectEditor", "getMediaCodecOutDataReverse end");
    }

    /**
     * Frames beyond the 299-entry limit are not queued. Their textures go back to the renderer, and
     * clear() empties the list.
     */
    private void flushGopFrames() {
        for (Frame textureFrame : gopFrames) {
            try {
                // Stops one short of capacity 300, so put never has to wait.
                if (frameQueue.size() < (maxFrameCount - 1)) {
                    frameQueue.put(textureFrame);
                    Log.d("DebugEffectEditor", "onVideoGopEnd mTextureFrameQueue.put textureFrame pts is "
                            + textureFrame.timestampUs + " queue size is " + frameQueue.size());
                } else {
                    // Overflow frames are never shown; their textures go back to the renderer
                    // under glLock with the context current.
                    glLock.lock();
                    eglContext.makeCurrent(eglSurface);
                    textureRenderer.recycleTexture(textureFrame.type);
                    eglContext.makeNothingCurrent();
                    glLock.unlock();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        gopFrames.clear();
    }

    /**
     * Returns every queued frame's texture to the renderer in one context-current section; does
     * nothing when the queue is empty.
     */
    private void releaseFrameQueue() {
        if (frameQueue.size() > 0) {
            glLock.lock();
            eglContext.makeCurrent(eglSurface);
            Frame textureFrame = frameQueue.poll();
            while (textureFrame != null) {
                textureRenderer.recycleTexture(textureFrame.type);
                textureFrame = frameQueue.poll();
                if (textureFrame != null) {
                    Log.d("DebugEffectEditor", "returnFrameQueue return texture pts :" + textureFrame.timestampUs
                            + "Queue size:" + frameQueue.size());
                }
            }

            eglContext.makeNothingCurrent();
            glLock.unlock();
        }
    }

    /**
     * Same as releaseFrameQueue, for frames of a GOP not yet flushed.
     */
    private void releaseGopFrames() {
        if (gopFrames.size() > 0) {
            glLock.lock();
            eglContext.makeCurrent(eglSurface);
            Frame textureFrame = gopFrames.poll();
            while (textureFrame != null) {
                textureRenderer.recycleTexture(textureFrame.type);
                textureFrame = gopFrames.poll();
                if (textureFrame != null) {
                    Log.d("DebugEffectEditor", "returnGopFrameQueue return texture pts :" + textureFrame.timestampUs
                            + "Queue size:" + gopFrames.size());
                }
            }

            eglContext.makeNothingCurrent();
            glLock.unlock();
        }
    }

    @Override
    public void start() {
        // Repeated calls are ignored; mediaCodec must already be configured by setSource.
        if (running) {
            return;
        }
        running = true;
        inputFinished = false;
        mediaCodec.start();
        inputBuffers = mediaCodec.getInputBuffers();
        decodeThread.start();
    }

    @Override
    public void createRenderer(int textureWidth, int textureHeight) {
        // EffectRenderer owns the decoder output surface, and its texture is the input
        // TextureRenderer copies from.
        eglCore = new EffectRenderer();
        textureRenderer = new TextureRenderer();

        textureRenderer.setInputTexture(eglCore.getTextureId());

        textureRenderer.setSize(textureWidth, textureHeight);
    }

    @Override
    public void seekTo(long pts) {
        // Converts playback time to source time: with duration 10 s, seeking to 3 s targets 7 s of
        // the source.
        pts = duration - pts;
        Log.d("DebugEffectEditor", "waitSeekTo timeUs :" + pts + " mDuration :" + duration);
        extractorLock.lock();
        this.gopEndPts = pts;
        this.gopStartPts = recuseDirectSeekTo(this.gopEndPts);
        extractorLock.unlock();
        Log.d("DebugEffectEditor", "waitSeekTo  mGopEndPts :  " + this.gopEndPts + " mGopStartPts: " + this.gopStartPts);
        stateLock.lock();
        // While paused the decode thread is blocked, so the extractor is repositioned on the
        // caller's thread; otherwise the seek is handed to handleWait and this call blocks until
        // it is done.
        if(paused) {
            inputFinished = false;

            extractorLock.lock();
            extractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            Log.d("DebugEffectEditor", "waitSeekTo  mExtractor.seekTo : " + pts);
            mediaCodec.flush();
            extractorLock.unlock();
        } else {
            seekRequested = true;
            this.seekTargetPts = pts;
            try {
                stateCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stateLock.unlock();
    }

    @Override
    public void setErrorListener(PlayerCallbacks.ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void queueFrame(Frame frame) {
        // The caller returns a used frame so its texture can be recycled; nothing is queued.
        textureRenderer.recycleTexture(frame.type);
    }

    @Override
    public void setListener(final FrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void waitForDecodeLoop() {
        // Blocks until the decode loop begins its next pass, or until interrupted; it never
        // returns if the loop is not running.
        synchronized (waitLock) {
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pauseSeekTo(long pts) {
        Log.d("DebugEffectEditor", "pauseSeekTo timeUs :" + pts + " mDuration :" + duration);
        // Same reversal as seekTo; then paused is forced on and the signal lets handleWait run one
        // pass to perform the seek.
        pts = duration - pts;
        stateLock.lock();
        inputFinished = false;

        seekTargetPts = pts;
        seekRequested = true;
        paused = true;
        pauseSeeking = true;

        gopEndPts = pts;
        // Reads the extractor without extractorLock; handleWait later resets gopStartPts from its
        // own seek to seekTargetPts.
        gopStartPts = recuseDirectSeekTo(gopEndPts);

        Log.d("DebugEffectEditor", "pauseSeekTo mGopEndPts :" + gopEndPts + " mGopStartPts :" + gopStartPts);

        stateCondition.signal();
        stateLock.unlock();
    }

    @Override
    public synchronized void pause() {
        if (!running) {
            return;
        }

        if (paused) {
            return;
        }
        markPaused();
    }

    @Override
    public void requestPauseSeek(long pts) {
        stateLock.lock();
        seekPending = true;
        pendingSeekPts = pts;
        stateCondition.signal();
        stateLock.unlock();
    }

    @Override
    public synchronized void resume() {
        if (!running) {
            return;
        }

        if (!paused) {
            return;
        }
        markResumed();
    }

    private void markResumed() {
        stateLock.lock();
        Log.d("DebugEffectEditor", "pauseNotify ");
        paused = false;
        stateCondition.signal();
        stateLock.unlock();
    }

    /**
     * Sets up the GOP ending at timeUs, from the sync sample found by recuseDirectSeekTo, and
     * flushes the codec.
     */
    public void directSeekTo(long timeUs) {
        stateLock.lock();

        Log.d("DebugEffectEditor", "directSeekTo timeUs :" + timeUs + " mDuration :" + duration);
        // Time 0 has no earlier GOP, so input is marked finished and no seek is made.
        if (timeUs == 0) {
            inputFinished = true;
            stateLock.unlock();
            return;
        } else {
            inputFinished = false;
        }
        this.gopEndPts = timeUs;

        extractorLock.lock();
        this.gopStartPts = recuseDirectSeekTo(timeUs);

        Log.d("DebugEffectEditor", "directSeekTo set mGopStartPts : " + gopStartPts + " mGopEndPts :" + gopEndPts);
        mediaCodec.flush();
        extractorLock.unlock();

        stateLock.unlock();
    }

    @Override
    public synchronized void release() {
        LFLog.d("DebugEffectEditor", "Stop");
        if (!running) {
            return;
        }

        // Wakes a decode thread blocked in handleWait so it can see running is false and leave its
        // loop.
        resume();

        running = false;
        try {
            // join(0) waits with no time limit for the decode thread to exit before resources are
            // freed.
            decodeThread.join(0);
            LFLog.d("DebugEffectEditor", "mDecodeThread.join");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        releaseResources();
    }

    public void handlePauseSeek(long pauseSeekTimeUs) {
        Log.d("DebugEffectEditor", "handlePauseSeek start seek to " + pauseSeekTimeUs + " duration is " + duration);
        final long requestedPts = pauseSeekTimeUs;
        // Clamps the request: with duration 10 s, 12 s becomes 10 s, giving source position 0; 3 s
        // gives 7 s.
        if (pauseSeekTimeUs > duration) {
            pauseSeekTimeUs = duration;
        }
        long seekPts = duration - pauseSeekTimeUs;
        if (reversing) {
            return;
        }

        extractorLock.lock();
        inputFinished = false;
        seekRequested = false;
        pauseSeeking = false;

        // Makes onFrameDecoded drop output past the seek position until a frame at or below it
        // appears.
        skipBelowPts = seekPts;
        pendingPauseSeek = true;

        // Frames decoded for the old position are discarded and their textures returned.
        releaseFrameQueue();
        releaseGopFrames();

        extractor.seekTo(seekPts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        Log.d("DebugEffectEditor", "handlePauseSeek mExtractor.seekTo :" + seekPts);
        gopEndPts = seekPts;
        gopStartPts = extractor.getSampleTime();
        Log.d("DebugEffectEditor", "handlePauseSeek mGopEndPts :" + gopEndPts + " mGopStartPts :" + gopStartPts);
        mediaCodec.flush();
        int inputIndex;
        int outIndex;
        boolean sawInputEOS = false;
        // Decode forward until the first frame at or after the seek position is shown
        while (true) {
            // After end of stream no more input is fed; the loop only drains output.
            inputIndex = sawInputEOS ? -1 : mediaCodec.dequeueInputBuffer(12000L);
            if (inputIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputIndex];
                int sampleSize = extractor.readSampleData(buffer, 0);
                long presentationTimeUs = extractor.getSampleTime();
                if (sampleSize >= 0) {
                    int flags = 0;
                    if (extractor.getSampleFlags() > 0) {
                        flags = extractor.getSampleFlags();
                    }
                    mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flags);
                    extractor.advance();
                } else {
                    sawInputEOS = true;
                    mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    LFLog.d("DebugEffectEditor", "Input video finish.");
                }
            }

            outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000L);
            if (outIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mediaCodec.releaseOutputBuffer(outIndex, false);
                } else {
                    boolean render = bufferInfo.size != 0;
                    long outputTimeUs = bufferInfo.presentationTimeUs;
                    mediaCodec.releaseOutputBuffer(outIndex, render);
                    // E.g. seekPts 7 s with sync at 6 s: frames 6.0 to 6.9 s are released unshown,
                    // and the 7.0 s frame is shown with timestamp 3 s.
                    if (render && outputTimeUs >= seekPts) {
                        if (frameListener != null) {
                            renderOutputFrame(this.bufferInfo);
                        }
                        if (eventListener != null) {
                            eventListener.onComplete();
                        }
                        break;
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }

        extractorLock.unlock();

        stateLock.lock();
        // Only clears the request if no newer one arrived; otherwise the loop runs handlePauseSeek
        // again with the newer pts.
        if (pendingSeekPts == requestedPts) {
            seekPending = false;
        }
        stateLock.unlock();
        Log.d("DebugEffectEditor", "handlePauseSeek end");
    }

    @Override
    public float[] getTransformMatrix() {
        // texMatrix is never written here, so this returns the identity matrix.
        return texMatrix;
    }

    private class DecodeThread extends Thread {

        @Override
        public void run() {
            // startPts must be known before the first GOP, since drainOutputReverse compares
            // gopStartPts with it to detect the end.
            loadStartPts();
            refreshInputBuffers();

            // The first GOP is the last one in the source: it ends at duration and starts at the
            // sync sample before it.
            directSeekTo(duration);

            while (running) {
                synchronized (waitLock) {
                    // Wakes any waitForDecodeLoop() caller at every pass.
                    waitLock.notifyAll();
                }

                Log.d("DebugEffectEditor", "handle wait");
                handleWait();
                Log.d("DebugEffectEditor", "handle wait finish ");

                // A pending pause seek replaces the decode pass, so no frame is emitted, fed or
                // drained on this pass.
                if (seekPending) {
                    handlePauseSeek(pendingSeekPts);
                } else {
                    // Emits at most one queued frame per pass, interleaved with one input sample
                    // and one output buffer.
                    if (frameListener != null && frameQueue.size() > 0) {
                        try {
                            Frame frame = frameQueue.take();
                            Log.d("DebugEffectEditor", "DecodeThread  callback to renderer frame pts :" + frame.timestampUs
                                    + " Queue size:" + frameQueue.size());
                            frameListener.onFrame(frame);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    feedInput();

                    drainOutputReverse();

                    // The first GOP is done: remaining queued frames go out at once, the listener
                    // is told of the end, and the thread pauses and frees leftover textures.
                    if (decodeFinished) {
                        if (frameListener != null && frameQueue.size() > 0) {
                            try {
                                while (frameQueue.size() > 0) {
                                    Frame textureFrame = frameQueue.take();
                                    if (textureFrame != null) {
                                        Log.d("DebugEffectEditor", "DecodeThread  last callback to renderer frame pts :" + textureFrame.timestampUs);
                                        frameListener.onFrame(textureFrame);
                                    }
                                }
                            } catch (InterruptedException e) {
                                Log.d("DebugEffectEditor", "DecodeThread  callback  exception");
                                e.printStackTrace();
                            }
                        }
                        Log.d("DebugEffectEditor", "DecodeThread  callback  onVideoDecodeFinished");
                        if (frameListener != null) {
                            frameListener.onEnd(false);
                        }
                        // Blocks the next handleWait until resume or a seek signals.
                        markPaused();
                        decodeFinished = false;
                        releaseFrameQueue();
                        releaseGopFrames();
                    }
                }
            }
            Log.d("DebugEffectEditor", "DecodeThread stop");
        }
    }

    /**
     * Codec and extractor go first; leftover frame textures, the decoder surface and the renderer
     * are released after.
     */
    public void releaseResources() {
        LFLog.d("DebugEffectEditor", "Release");
        running = false;

        LFLog.d("DebugEffectEditor", "Release mediacodec.");
        mediaCodec.stop();
        mediaCodec.release();

        LFLog.d("DebugEffectEditor", "Release MediaExtractor.");
        extractor.release();

        LFLog.d("DebugEffectEditor", "Release TextureFrame queue.");
        releaseFrameQueue();
        releaseGopFrames();

        if (eglCore != null) {
            eglCore.getSurface().release();
        }
        if (textureRenderer != null) {
            textureRenderer.release();
        }
    }

}
