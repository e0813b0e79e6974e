/*
 * Shows a video cover preview and captures evenly spaced frames from it as bitmaps. A
 * GLSurfaceView drives a CoverRenderer, and once the renderer reports its surface, a
 * FrameExtractor is created on that surface. Seeks are queued to a background HandlerThread:
 * message 1 moves the preview to a time, and message 2 seeks and has the renderer hand the frame
 * to a FrameReader, which reads it back into a bitmap. A SeekTask walks the frame indices. The
 * flags frameReadPending and seekInFlight gate it so one capture runs at a time, and each next
 * request is sent only after the previous frame arrives.
 */
package com.garbeto.media.facade.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garbeto.media.gl.FrameProcessor;
import com.garbeto.media.shortvideo.cover.shower.CoverRenderer;
import com.garbeto.media.shortvideo.cover.shower.FrameExtractor;
import com.garbeto.media.shortvideo.cover.shower.RenderScreen;
import com.garbeto.media.shortvideo.cover.shower.SurfaceCallback;
import com.garbeto.media.video.PingPongFrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CoverFrameView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Holds the state of one getFrames run. The view keeps only the latest run in seekTask, and
     * index counts the frames delivered so far, starting at 0.
     */
    private class SeekTask implements SeekCallback {
        public int outWidth;
        public int outHeight;
        public long startTime;
        public int frameCount;
        public int index;
        public boolean enabled;
        public FrameCallback callback;
        public CoverFrameView owner;

        /**
         * Schedules a capture for the current index if the view is ready, and otherwise just
         * returns; a later handled seek or delivered frame calls it again. Reaching frameCount
         * clears owner.seekTask, which ends the run.
         */
        public void requestNextFrame() {
            if (!enabled) {
                return;
            }
            // frameReadPending turns true only after the first preview seek is handled, so a run
            // started before the surface and extractor exist waits for that seek.
            if (!owner.frameReadPending) {
                return;
            }
            if (index >= frameCount) {
                owner.seekTask = null;
                return;
            }
            if (owner.seekInFlight) {
                // wait for seek completion
                return;
            }
            Message msg = owner.seekHandler.obtainMessage();
            msg.what = 2;

            // Times are spread evenly from startTime to the duration. Example: a duration of
            // 10,000,000 us, startTime 0 and frameCount 5 give steps of 2,500,000 us, so index 2
            // seeks to 5,000,000 us, which is sent as 5000 ms. Because of integer division, the
            // last index lands at or just before the duration.
            long endTime = (owner.extractor.getDuration() - startTime) / (frameCount - 1) * index + startTime; // us
            long seekTime = endTime / 1000;  // ms
            msg.obj = seekTime;

            // arg1 carries the index so that the delivered frame can be matched to its slot.
            msg.arg1 = index; // frame index

            owner.seekHandler.sendMessageDelayed(msg, 1/* ms */);
        }

        public void advance() {
            index++;
        }
    }

    /**
     * Receives the rendered frame for one capture and copies it into a bitmap for the caller.
     */
    private class FrameReader implements RenderScreen.FrameListener {
        public FrameCallback callback;
        public long frameTime;
        public int frameIndex;

        public SeekTask task;

        public FrameReader(long time, int index, FrameCallback callback) {
            // Records the task that issued this capture, read inside captureFrame, so that onFrame
            // can tell whether getFrames has started a newer run since.
            this.task = seekTask;
            this.frameIndex = index;
            this.callback = callback;
            this.frameTime = time;
        }

        @Override
        public void onFrame(PingPongFrameBuffer frameBuffer) {

            // Binding makes glReadPixels read from this frame buffer rather than from whatever was
            // bound before.
            frameBuffer.bindFramebuffer();
            // Start reading frame pixels.
            pixelBuffer.rewind();
            GLES20.glReadPixels(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            // A new bitmap is made for each frame, so the callback can keep it while pixelBuffer
            // is reused for the next read. The RGBA bytes from glReadPixels match the in-memory
            // byte order of ARGB_8888, so they copy straight across.
            Bitmap frameBuf = Bitmap.createBitmap(frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            pixelBuffer.rewind();
            frameBuf.copyPixelsFromBuffer(pixelBuffer);
            callback.onFrameReady(frameBuf, frameTime, frameIndex);

            frameBuffer.unbindFramebuffer();
            // Don't forget this!!! important!!!
            seekInFlight = false;
            // Request next frame to seek to.
            if (seekTask != null) {
                SeekTask current = seekTask;
                // Only the run that issued this capture advances. If a newer getFrames replaced
                // it, the new task is only kicked off at its own index.
                if (current == task) {
                    current.advance();
                }
                current.requestNextFrame();
            }
        }
    }

    public interface OnSurfaceListener {
        void onSurfaceReady();

        void onSurfaceSizeChanged(int width, int height);
    }

    public String dataSource;
    public Context context;
    public GLSurfaceView glView;
    public CoverRenderer renderer;
    public Bitmap paster;
    public Bitmap lookup;
    public ViewGroup coverView;

    public FrameExtractor extractor;
    public OnSurfaceListener surfaceListener;
    public Surface surface;

    /**
     * Starts at -100 so that the first preview seek, to 0, passes applySeek's closeness check: |0
     * - (-100)| = 100 is not below 10.
     */
    public long currentTime = -100;
    public int surfaceWidth;
    public int surfaceHeight;

    public Handler seekHandler;
    public HandlerThread seekThread;
    public SeekTask seekTask;

    /**
     * Reused between captures and reallocated in captureFrame when the output size changes;
     * FrameReader reads pixels into it.
     */
    public ByteBuffer pixelBuffer;
    public int videoWidth;
    public int videoHeight;
    public boolean frameReadPending = false; // True once a seek request has been handled.
    public boolean seekInFlight = false; // True means seeking is in progress.

    public int viewWidth;
    public int viewHeight;

    public CoverFrameView(Context context) {
        this(context, null);
    }

    public CoverFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    private void init() {

        glView = new GLSurfaceView(context);
        renderer = new CoverRenderer(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // Rendering only on request means a frame is drawn when the code asks for one, not
        // continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(lp);
        // surfaceCallback is set by a field initializer, which Java runs after super() returns and
        // before the rest of the constructor, so it is already non-null here.
        renderer.setSurfaceListener(surfaceCallback);
        // At construction, paster and lookup are still null; these calls run them through the same
        // setters used later.
        setPaster(paster);
        setLookup(lookup);

        glView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (surfaceListener != null) {
                    // The stored size is updated only when a listener is set, and the listener
                    // hears only real size changes, not repeated calls with the same size.
                    if (surfaceWidth != width || surfaceHeight != height) {
                        surfaceWidth = width;
                        surfaceHeight = height;
                        surfaceListener.onSurfaceSizeChanged(surfaceWidth, surfaceHeight);
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        addView(glView);
        // The seek thread starts here in the constructor; onAttachedToWindow only restarts it
        // after a detach has quit it.
        startSeekThread();

        // Every layout pass refits the GL view and the cover view to the video's aspect ratio.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    public SurfaceCallback surfaceCallback = new SurfaceCallback() {
        @Override
        public void onSurfaceReady(Surface sur) {
            surface = sur;
            // Creating the extractor is posted to the view's UI thread, so the extractor and the
            // listener call run there rather than on the thread that reported the surface.
            post(new Runnable() {
                @Override
                public void run() {
                    createExtractor();
                    if (surfaceListener != null) {
                        surfaceListener.onSurfaceReady();
                    }
                }
            });
        }
    };

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        com.garbeto.media.shortvideo.effect2.VideoInfo info = null;
        try {
            info = new com.garbeto.media.shortvideo.effect2.VideoInfo(dataSource, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int rotation = info == null ? 0 : info.getRotation();
        // For a rotation of 90 or 270 degrees, the stored size is swapped so that fitToAspect uses
        // the size as displayed. If VideoInfo fails, both dimensions become 0.
        if (rotation == 90 || rotation == 270) {
            videoWidth = info == null ? 0 : info.getHeight();
            videoHeight = info == null ? 0 : info.getWidth();
        } else {
            videoWidth = info == null ? 0 : info.getWidth();
            videoHeight = info == null ? 0 : info.getHeight();
        }
    }

    private void createExtractor() {
        extractor = new FrameExtractor(dataSource, surface);
        // This first seek to 0 shows the opening frame. Once it is handled, it sets
        // frameReadPending, which unblocks any frame run already requested.
        requestSeek(0);
    }

    /**
     * Runs on the seek thread. Message 1 moves the preview and then resumes a waiting capture run;
     * message 2 starts one capture.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        long time = (long) msg.obj;
                        applySeek(time);
                        frameReadPending = true;
                        if (seekTask != null) {
                            if (seekTask.enabled) {
                                seekTask.requestNextFrame();
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // seek request for frame capture
                    if (seekInFlight) {
                        // If seeking is in progress, discard this request.
                    } else if (seekTask != null) {
                        if (seekTask.enabled) {
                            long time = (long) msg.obj;
                            // seekInFlight stays set until FrameReader.onFrame clears it, which
                            // keeps captures to one at a time.
                            seekInFlight = true;
                            captureFrame(time, msg.arg1, seekTask.outWidth, seekTask.outHeight, seekTask.callback);
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private synchronized void startSeekThread() {
        seekThread = new HandlerThread("SeekThread");

        seekThread.start();
        seekHandler = new Handler(seekThread.getLooper(), messageCallback);
    }

    /**
     * Does nothing until the extractor exists. Clearing the queue first means only the latest seek
     * is handled, and any queued capture requests are dropped with it.
     */
    public void requestSeek(long time) {
        if (extractor != null) {
            seekHandler.removeCallbacksAndMessages(null);
            Message msg = seekHandler.obtainMessage();
            msg.what = 1;
            msg.obj = time;
            seekHandler.sendMessage(msg);
        }
    }

    public void setPaster(Bitmap paster) {
        applyPaster(paster, false);
    }

    /**
     * A new FrameProcessor is built for each bitmap and handed to the renderer, with reset passed
     * through to it.
     */
    public void applyPaster(Bitmap paster, boolean reset) {
        this.paster = paster;
        if (glView != null) {
            FrameProcessor processor = new FrameProcessor();
            processor.setBitmap(this.paster, reset);
            if (renderer != null) {
                renderer.setProcessor(processor);
            }
        }
    }

    public void setLookup(Bitmap lookup) {
        this.lookup = lookup;
        if (glView != null) {
            renderer.setCoverBitmap(this.lookup);
        }
    }

    public long getTime() {
        return currentTime;
    }

    private void applySeek(long time) {
        // Seeks closer than 10 to the last time are skipped. currentTime is updated only after a
        // real seek, so a skipped call or a call without a surface leaves it unchanged.
        if (Math.abs(time - currentTime) < 10) {
            // no need to seek every so closely
            return;
        }
        if (surface == null) {
            return;
        }
        if (extractor != null) {
            extractor.seekTo(time);
        }
        if (renderer != null) {
            renderer.syncFrame();
        }
        currentTime = time;
    }

    /**
     * Captures frameCount (at least 2) frames spaced evenly from startTime (us) to the end of the video, each
     * read back at outWidth x outHeight and handed to callback with its time and index.
     */
    public void getFrames(long startTime, int frameCount, int outWidth, int outHeight, FrameCallback callback) {
        // Replacing seekTask stops any run in progress from advancing, though its pending frame is
        // still delivered to its own callback.
        SeekTask task = new SeekTask();
        task.startTime = startTime;
        task.frameCount = frameCount;
        task.outWidth = outWidth;
        task.outHeight = outHeight;
        task.callback = callback;
        task.owner = this;
        task.enabled = true;
        seekTask = task;
        task.requestNextFrame();
    }

    public void setOnSurfaceListener(OnSurfaceListener listener) {
        this.surfaceListener = listener;
    }

    /**
     * Letterboxes the view inside this layout at the video's aspect ratio. Example: a 1080x1920
     * view and a 1920x1080 video give factors 0.5625 and 1.78. The else branch then sets the
     * height to (int)(0.5625 x 1080) = 607, the width to 1080 and the top margin to (1920 - 607) /
     * 2 = 656.
     */
    private void fitToAspect(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Set again unchanged, the params would lay the view out again and call back here without end.
        int oldWidth = layoutParams.width;
        int oldHeight = layoutParams.height;
        int oldLeft = layoutParams.leftMargin;
        int oldTop = layoutParams.topMargin;
        float horizontalFactor = viewWidth / (float) videoWidth;
        float verticalFactor = viewHeight / (float) videoHeight;
        if (horizontalFactor == verticalFactor) {
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
        } else if (horizontalFactor > verticalFactor) {
            int width = (int) (verticalFactor * videoWidth);
            layoutParams.width = width;
            layoutParams.height = viewHeight;
            layoutParams.leftMargin = (viewWidth - width) / 2;
            layoutParams.topMargin = 0;
        } else {
            int height = (int) (horizontalFactor * videoHeight);
            layoutParams.width = viewWidth;
            layoutParams.height = height;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = (viewHeight - height) / 2;
        }
        if (layoutParams.width != oldWidth || layoutParams.height != oldHeight
                || layoutParams.leftMargin != oldLeft || layoutParams.topMargin != oldTop) {
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onGlobalLayout() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // A zero width or height means the view has no size yet, so there is nothing to fit.
        if (viewHeight != 0 && viewWidth != 0) {
            fitToAspect(glView);
            if (coverView != null) fitToAspect(coverView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the thread that an earlier detach quit, which also gives seekHandler a new
        // looper.
        if (seekThread == null) {
            startSeekThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (seekThread != null) {
            // Quitting drops any pending seeks. seekHandler still points at the stopped looper
            // until the next attach.
            seekThread.quit();
            seekThread = null;
        }
        super.onDetachedFromWindow();
    }

    public void setCoverView(final ViewGroup coverView) {
        this.coverView = coverView;
        if (this.coverView != null) {
            // Added after the GL view, so it draws above it; onGlobalLayout fits it the same way.
            addView(this.coverView);
        }
    }

    private void captureFrame(long time, int index, int width, int height, FrameCallback callback) {
        // Four bytes per RGBA pixel, so 320x180 needs 230,400 bytes.
        int pixelBufferSize = width * height * 4;
        if (pixelBuffer == null || pixelBufferSize != pixelBuffer.capacity()) {
            // Allocate pixel buffer if not yet, or size changed.
            pixelBuffer = ByteBuffer.allocateDirect(pixelBufferSize);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (surface == null) {
           return;
        }
        if (extractor != null) {
            // request frame at time slot
            extractor.seekTo(time);
        }
        if (renderer != null) {
            // The FrameReader carries this capture's time and index and is called back with the
            // rendered frame buffer.
            renderer.applyFilter(width, height, new FrameReader(time, index, callback));
            renderer.syncFrame();
        }
        // Because the capture time is recorded, a later preview seek within 10 of it is skipped.
        currentTime = time;
    }

}
