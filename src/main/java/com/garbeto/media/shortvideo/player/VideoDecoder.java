/*
 * Decodes video from a MediaExtractor into a MediaCodec whose output surface belongs to an
 * EffectRenderer, and hands each delivered frame to the FrameListener as a texture id and
 * timestamp. The order of use is createRenderer, setSource, start, and release at the end. One
 * DecodeThread loops while started: it wakes waitForDecodeLoop callers, lets awaitResume block for
 * a pause or carry out a requested seek, then either runs a blocking seekWhilePaused or one input
 * step and one output step. codecLock serializes codec and extractor use between caller threads
 * and the decode thread, while stateLock and stateCondition carry the pause, resume and seek
 * hand-offs. When the loop ends, the thread stops and releases the codec and extractor.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;

import com.garbeto.media.gl.EffectRenderer;
import com.garbeto.media.gl.EglCore;
import com.garbeto.media.gl.GlBuffers;
import com.garbeto.media.shortvideo.effect2.VideoInfo;
import com.garbeto.media.utils.LFLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(18)
public class VideoDecoder implements PlaybackController {
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public MediaExtractor extractor;
    public MediaFormat format;
    public final EglCore eglCore;
    public EGLSurface surface;

    /**
     * True only while readOutputFrame holds codecLock.
     */
    public boolean outputActive;

    /**
     * Fetched in start() after codec.start() and before the decode thread begins to index it.
     */
    public ByteBuffer[] inputBuffers;

    public PlaybackController.FrameListener frameListener;
    /**
     * Called by seekWhilePaused once the target frame has been delivered.
     */
    public PlaybackController.CompletionListener readyListener;

    public EffectRenderer renderer;

    /**
     * Identity matrix passed to renderer.updateTexture for every frame; getTransformMatrix returns
     * this same array.
     */
    public final float[] transformMatrix = GlBuffers.createIdentityMatrix();

    public DecodeThread decodeThread;

    /**
     * Set by requestPauseSeek; the decode thread then runs seekWhilePaused, which clears it only
     * when the search ends.
     */
    public boolean seekPending;
    public long pendingSeekTime;

    public volatile boolean paused = false;

    /**
     * Set by pauseSeekTo and cleared when a frame at or after seekTimeUs is delivered; while it is
     * set, awaitResume does not block even when paused.
     */
    public volatile boolean waitingForSeekFrame = false;

    public volatile boolean started;

    public PlayerCallbacks.ErrorListener errorListener;

    public ReentrantLock stateLock;
    public Condition stateCondition;

    /**
     * A seek for awaitResume to carry out on the decode thread, to seekTimeUs.
     */
    public volatile boolean seekRequested;
    public long seekTimeUs;

    /**
     * Once true, queueInputFrame stops feeding the codec; every seek path resets it.
     */
    public volatile boolean endOfInput;

    public ReentrantLock codecLock;

    /**
     * Set to 2 when no decoder can be created for the MIME type.
     */
    public int errorCode;

    /**
     * When nonzero, start() resumes from this time instead of from 0.
     */
    public long resumeTimeUs = 0;

    /**
     * The decode thread notifies on this object at the top of every pass, and waitForDecodeLoop()
     * blocks until it does.
     */
    public final Object waitLock = new Object();

    /**
     * No codec exists yet; setSource creates one, and the decode thread is created here but not
     * started.
     */
    public VideoDecoder(EglCore egl, EGLSurface draw, MediaExtractor ex) {
        stateLock = new ReentrantLock();
        stateCondition = stateLock.newCondition();
        codecLock = new ReentrantLock();
        bufferInfo = new MediaCodec.BufferInfo();

        eglCore = egl;
        surface = draw;
        extractor = ex;

        decodeThread = new DecodeThread();
    }

    /**
     * createRenderer must run first, because configure needs the renderer's surface. If the codec
     * cannot be created, errorCode 2 is posted and codec is left unchanged.
     */
    @Override
    public void setSource(VideoInfo videoInfo, MediaFormat format) {
        this.format = format;
        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec tmpCodec;
        try {
            tmpCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            LFLog.d("EffectTextureProvider", "Prepare fail, can not init video decode MediaCodec");
            errorCode = 2;
            if (errorListener != null) {
                // The error is posted to the main looper, so the listener runs on the main thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(errorCode);
                    }
                });
            }
            return;
        }
        tmpCodec.configure(format, renderer.getSurface(), null, 0);
        codec = tmpCodec;
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        LFLog.d("DebugEffectEditor decoder", "start");
        // Example with resumeTimeUs 5,000,000: the extractor moves near that time, and pauseSeekTo
        // marks a paused seek. The decode thread's awaitResume does not block because
        // waitingForSeekFrame is set; it seeks to the previous sync frame and flushes, and frames
        // are decoded until one with a time of at least 5,000,000 is delivered. After that the
        // next awaitResume blocks while paused.
        codecLock.lock();
        // pauseSeekTo makes the decode thread stop at the first frame at or after resumeTimeUs
        // and then wait paused.
        if (resumeTimeUs != 0){
            extractor.seekTo(resumeTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            pauseSeekTo(resumeTimeUs);
        }else {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        codecLock.unlock();
        LFLog.d("DebugEffectEditor", "start decoder finish");
        started = true;
        endOfInput = false;
        // The codec is started and its input buffers fetched before the decode thread starts,
        // since the thread uses both at once.
        codec.start();
        inputBuffers = codec.getInputBuffers();
        decodeThread.start();
    }

    /**
     * Creates the renderer whose surface setSource(VideoInfo, MediaFormat) configures the codec
     * with.
     */
    @Override
    public void createRenderer(int width, int height) {
        // A new renderer is made on each call; setSource must come later to use its surface.
        renderer = new EffectRenderer();
    }


    @Override
    public void seekTo(long timeUs) {
        stateLock.lock();

        // When paused, the seek and flush run here under codecLock and no frame is decoded.
        if (paused) {
            endOfInput = false;
            codecLock.lock();
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            codecLock.unlock();
        } else {
            // The decode thread performs the seek and signals when done
            seekRequested = true;
            seekTimeUs = timeUs;
            try {
                stateCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        stateLock.unlock();
    }

    @Override
    public void setErrorListener(PlayerCallbacks.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setCompletionListener(PlaybackController.CompletionListener listener) {
        readyListener = listener;
    }

    @Override
    public void queueFrame(Frame f) {

    }

    @Override
    public void setListener(PlaybackController.FrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void waitForDecodeLoop() {
        synchronized (waitLock){
            try {
                // Waits with no timeout, so this returns only when the decode thread starts
                // another pass, or on an interrupt, which is printed.
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pauseSeekTo(long timeUs) {
        stateLock.lock();
        endOfInput = false;
        seekTimeUs = timeUs;
        seekRequested = true;
        paused = true;
        this.waitingForSeekFrame = true;
        // Wakes the decode thread if it is blocked in awaitResume, so the seek starts without
        // waiting for resume().
        stateCondition.signal();
        stateLock.unlock();
    }

    @Override
    public synchronized void pause() {
        if (!started) {
            return;
        }

        if (paused) {
            return;
        }

        // Only the flag changes; the decode thread blocks at its next awaitResume.
        markPaused();
    }

    @Override
    public void requestPauseSeek(long timestamp) {
        stateLock.lock();
        seekPending = true;
        pendingSeekTime = timestamp;
        // The signal wakes a decode thread blocked in awaitResume, which then reaches
        // seekWhilePaused; paused is not changed.
        stateCondition.signal();
        stateLock.unlock();
    }

    @Override
    public synchronized void resume() {
        if (!started) {
            return;
        }

        if (!paused) {
            return;
        }

        markResumed();
    }

    @Override
    public synchronized void release() {
        LFLog.d("DebugEffectEditor", "decoder Stop " + this);
        if (!started) {
            return;
        }

        // Resuming wakes a decode thread blocked in awaitResume, so it can finish its pass and see
        // started false.
        resume();

        started = false;
        try {
            // join(0) waits with no time limit; the thread's finally block stops and releases the
            // codec and extractor.
            decodeThread.join(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The next start() starts from 0 again.
        resumeTimeUs = 0;
        LFLog.d("DebugEffectEditor", "decoder Stop finish" + this);
    }

    @Override
    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    private void markPaused() {
        stateLock.lock();
        paused = true;
        stateLock.unlock();
    }

    private void markResumed() {
        stateLock.lock();
        paused = false;
        // Wakes a decode thread blocked in awaitResume.
        stateCondition.signal();
        stateLock.unlock();
    }

    private void awaitResume() {
        stateLock.lock();

        // A single await, not a loop, so any signal on stateCondition lets the pass go on, whether
        // from resume, pauseSeekTo, requestPauseSeek or a seek.
        if(!waitingForSeekFrame && paused) {
            try {
                stateCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (seekRequested) {
            endOfInput = false;
            codecLock.lock();
            // Seeks to the previous sync frame so that decoding can rebuild the frames up to the
            // target; flush discards buffers already in the codec.
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            codecLock.unlock();
            seekRequested = false;
            // Wakes a seekTo() caller waiting for this seek.
            stateCondition.signal();
        }

        stateLock.unlock();
    }

    /**
     * Queues at most one sample per call, waiting up to 12 ms for an input buffer; when
     * readSampleData returns a negative size, an empty end-of-stream buffer is queued instead.
     */
    private void queueInputFrame() {
        codecLock.lock();
        LFLog.d("DebugEffectEditor","inputDataToMediaCodec inputFinish :" + endOfInput);
        if (!endOfInput) {
            int inputBufferIndex = codec.dequeueInputBuffer(12000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                long presentationTimeStamp = extractor.getSampleTime();

                if (sampleSize < 0) {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    endOfInput = true;
                    LFLog.d("LfMedia", "Input video complete.");
                } else {
                    // Negative sample flags are passed to the codec as 0.
                    int flags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                            presentationTimeStamp, flags);
                    extractor.advance();
                }
            }
        }
        codecLock.unlock();
    }

    /**
     * Handles at most one dequeue per call; negative indices, such as a timeout or a change
     * notice, fall through with nothing done. Rendering the buffer sends its image to the
     * renderer's surface, which renderFrame then latches into a texture. Frames with a
     * presentation time of 0 are never delivered. Any exception is logged, and the finally block
     * always releases codecLock.
     */
    private void readOutputFrame() {
        LFLog.d("DebugEffectEditor", "getMediaCodecOutData");
        codecLock.lock();
        outputActive = true;
        try {
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
            LFLog.d("DebugEffectEditor", " getMediaCodecOutData outputBufferIndex is " + outputBufferIndex + " bufferInfo.size is " + bufferInfo.size);
            if (outputBufferIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    LFLog.d("DebugEffectEditor", " getMediaCodecOutData releaseOutputBuffer render last else");
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else {
                    boolean render = bufferInfo.size != 0;
                    codec.releaseOutputBuffer(outputBufferIndex, render);
                    LFLog.d("DebugEffectEditor", " getMediaCodecOutData releaseOutputBuffer render is " + render);
                    if(render && bufferInfo.presentationTimeUs > 0) {
                        // After pauseSeekTo, earlier frames are dropped. The first frame at or
                        // after the target is delivered and ends the search.
                        if (waitingForSeekFrame) {
                            // Example: with seekTimeUs 2,000,000 and decoding from a sync frame at
                            // 1,500,000, earlier frames reach the surface but not the listener;
                            // the first frame at 2,000,000 or later is delivered.
                            if (bufferInfo.presentationTimeUs >= seekTimeUs) {
                                waitingForSeekFrame = false;
                                LFLog.d("DebugEffectEditor", "getMediaCodecOutData decode pts " + bufferInfo.presentationTimeUs + " mListener = " +frameListener);
                                if (frameListener != null) {
                                    LFLog.d("DebugEffectEditor", "mWaitSeekToPause is true Decode pts " + bufferInfo.presentationTimeUs);
                                    renderFrame(bufferInfo);
                                }
                            }
                        }else{
                            LFLog.d("DebugEffectEditor", "getMediaCodecOutData decode 2 pts " + bufferInfo.presentationTimeUs + " mListener = " +frameListener);
                            if (frameListener != null) {
                                LFLog.d("DebugEffectEditor", "Decode 2 pts " + bufferInfo.presentationTimeUs);
                                renderFrame(bufferInfo);
                            }
                        }
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LFLog.d("DebugEffectEditor", "Decode finish.");
                        if (frameListener != null) {
                            // End of stream is reported with false.
                            frameListener.onEnd(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LFLog.d("DebugEffectEditor", "getMediaCodecOutData Exception : " + e);
        } finally {
            outputActive = false;
            codecLock.unlock();
            LFLog.d("DebugEffectEditor", "getMediaCodecOutData finish");
        }
    }

    private void renderFrame(MediaCodec.BufferInfo info) {
        // The EGL surface must be current for the texture update; the context is released before
        // the listener runs.
        eglCore.makeCurrent(surface);
        int textureId = drawFrame(transformMatrix);
        // The timestamp comes from the bufferInfo field, not from the info argument.
        PlaybackController.Frame frame = new PlaybackController.Frame(textureId, bufferInfo.presentationTimeUs);
        eglCore.makeNothingCurrent();

        frameListener.onFrame(frame);
    }

    /**
     * Needs a current EGL context, which renderFrame provides; the renderer latches the newest
     * image and returns its texture id.
     */
    public int drawFrame(float[] transform) {
        renderer.updateTexture(transform);
        return renderer.getTextureId();
    }

    // Decodes from the previous sync frame until the first frame at or after the target time
    public void seekWhilePaused(long to) {
        LFLog.d("DebugEffectEditor", "handlePauseSeek :" + to);
        // codecLock is held for the whole search, so any other use of the codec waits until the
        // target frame or end of stream.
        codecLock.lock();
        try {
        endOfInput = false;
        extractor.seekTo(to, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        while (true) {
            // Once end of stream has been queued, no more input is dequeued and the loop only
            // drains output.
            int inputBufferIndex = endOfInput ? -1 : codec.dequeueInputBuffer(12000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                long presentationTimeStamp = extractor.getSampleTime();

                if (sampleSize >= 0) {
                    int flags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize,
                            presentationTimeStamp, flags);
                    extractor.advance();
                } else {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    endOfInput = true;
                    LFLog.d("EffectTextureProvider", "Input video finish.");
                }
            }

            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
            if (outputBufferIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else {
                    boolean render = bufferInfo.size != 0;
                    long presentationTime = bufferInfo.presentationTimeUs;
                    codec.releaseOutputBuffer(outputBufferIndex, render);
                    LFLog.d("DebugEffectEditor","handlePauseSeek result pts is  " + bufferInfo.presentationTimeUs + " wanted seek timeUs: " + to + " diff is " + Math.abs(presentationTime - to));
                    // Frames before the target are released to the surface without being
                    // delivered. Example: with a target of 3,000,000 and a sync frame at 2,000,000
                    // in a 30 fps video, about 30 frames are passed over before one is delivered.
                    if (render && presentationTime >= to) {
                        if (frameListener != null) {
                            renderFrame(bufferInfo);
                            LFLog.d("DebugEffectEditor","handlePauseSeek decoderFrameAvailable pts is" + bufferInfo.presentationTimeUs);
                        }

                        if (readyListener != null) {
                            readyListener.onComplete();
                        }
                    } else {
                        // End of stream before the target ends the search with no frame delivered
                        // and readyListener not called.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                        } else {
                            continue;
                        }
                    }

                    // The loop exits normally only through this break.
                    seekPending = false;
                    LFLog.d("DebugEffectEditor", "handlePauseSeek finish");
                    break;
                }
            }
        }
        } finally {
            codecLock.unlock();
        }
    }

    /**
     * Called from the decode thread's finally block; the extractor is released too, so this
     * decoder cannot play again.
     */
    public void releaseCodec() {
        LFLog.d("DebugEffectEditor", "Release mediacodec.");
        codec.stop();
        codec.release();
        LFLog.d("DebugEffectEditor", "Release MediaExtractor.");
        extractor.release();
    }

    private class DecodeThread extends Thread {

        @Override
        public void run() {
            // started is volatile, so release clearing it ends the loop after the current pass.
            try {
            while (started) {
                synchronized (waitLock){
                    // Wakes any caller blocked in waitForDecodeLoop().
                    waitLock.notifyAll();
                }
                awaitResume();
                // requestPauseSeek is handled even while paused, because its signal lets
                // awaitResume return.
                if (seekPending) {
                    seekWhilePaused(pendingSeekTime);
                } else {
                    // Each ordinary pass feeds at most one sample and reads at most one output
                    // buffer.
                    queueInputFrame();
                    readOutputFrame();
                }
            }
            } finally {
                releaseCodec();
            }
        }
    }
}
