package app.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Measures how long an activity takes to draw its page: after each layout it marks the screen
 * columns and rows that visible views cover, and the page counts as loaded once its views cover
 * fullHeightPercent of the screen's height. Meanwhile it counts the frames drawn.
 */
@SuppressLint("NewApi")
public class FrameMonitor {
    /** Percent of the screen's rows that views must cover for the page to count as loaded. */
    public static int fullHeightPercent = 80;

    public final BatteryMonitor monitor;
    public Context mContext;
    public Choreographer choreographer;
    public Field lastFrameTimeField;
    public int screenWidth;
    public int screenHeight;
    public Rect rect = new Rect();
    public Rect sampleRect;
    /** One byte per pixel column (row buffer) and per pixel row (column buffer): 1 if covered. */
    public byte[] rowBuffer;
    public byte[] columnBuffer;
    public byte[] longBuffer;
    public byte[] shortBuffer;
    public BatteryMonitor.ActivityInfo currentActivity;
    public volatile View rootView;
    public FrameCallback frameCallback;
    public SampleCallback sampleCallback;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /** Frame times in milliseconds since the activity was created. */
    public float[] frameTimes = new float[120];
    public short frameIndex;
    public long lastEventTime;
    /** Frame times in nanoseconds: the first and the last frame seen. */
    public long startFrameTime;
    public long lastFrameTime;
    /** When the visit started, in milliseconds; load times are measured from here. */
    public long sessionStartTime;

    public boolean pageLoaded;
    public boolean frameChanging;
    public boolean evenFrameFound;
    public boolean loadReported;
    public boolean idleReported;
    public boolean fullScreenDrawn;
    public int checkStep = 1;
    public long evenFrameTime;
    public long oddFrameTime;
    public int evenFrameCount;
    public int evenColumnIndex;
    public int evenRowIndex;
    public int oddFrameIndex;
    public int drawCount;
    public long drawStartTime;
    public long drawEndTime;
    public int layoutCount;
    public int frameStep;
    public int evenRowCount;
    public int oddRowCount;
    public int emptyRowCount;
    public int drawTimes;
    public int heightPercent;
    public int widthPercent;
    public int lastHeightPercent;
    public int maxHeightPercent;
    public int badSmCount;
    public int totalSmCount;
    public int totalBadSmTime;

    public FrameMonitor(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * A layout listener for the given start generation: each layout measures how much of the
     * screen the page covers, until the page is loaded.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createListener(final int index) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (monitor.activityMonitor.predrawIndex != index || pageLoaded) {
                    return;
                }
                layoutCount++;
                measure();
            }
        };
    }

    /**
     * Marks the columns and rows that the visible views of rootView cover, and takes the covered
     * share of the screen's height and width in percent.
     */
    public void measure() {
        View root = rootView;
        if (root == null || rowBuffer == null) {
            return;
        }
        long now = System.nanoTime() / 1000000;
        if (drawStartTime == 0) {
            drawStartTime = now;
        }
        drawCount++;
        Arrays.fill(rowBuffer, (byte) 0);
        Arrays.fill(columnBuffer, (byte) 0);
        mark(root);
        int columns = 0;
        for (byte b : rowBuffer) {
            columns += b;
        }
        int rows = 0;
        for (byte b : columnBuffer) {
            rows += b;
        }
        widthPercent = columns * 100 / rowBuffer.length;
        heightPercent = rows * 100 / columnBuffer.length;
        frameChanging = heightPercent != lastHeightPercent;
        lastHeightPercent = heightPercent;
        maxHeightPercent = Math.max(maxHeightPercent, heightPercent);
        drawEndTime = now;
        if (heightPercent >= fullHeightPercent) {
            fullScreenDrawn = true;
            pageLoaded = true;
            recordLoad(false);
        }
    }

    public void mark(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mark(group.getChildAt(i));
            }
            return;
        }
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r) || !r.intersect(rect)) {
            return;
        }
        Arrays.fill(rowBuffer, r.left, Math.min(r.right, rowBuffer.length), (byte) 1);
        Arrays.fill(columnBuffer, r.top, Math.min(r.bottom, columnBuffer.length), (byte) 1);
    }

    /**
     * Takes the load time of the visit: once the page is loaded, or at the pause (atPause) from
     * the last draw. It is taken once per visit.
     */
    public void recordLoad(boolean atPause) {
        BatteryMonitor.ActivityInfo info = monitor.currentActivity;
        if (info == null || loadReported || !(pageLoaded || atPause) || drawEndTime <= sessionStartTime) {
            return;
        }
        info.loadTime = drawEndTime - sessionStartTime;
        record(info);
    }

    public void record(BatteryMonitor.ActivityInfo info) {
        loadReported = true;
        if (BatteryMonitor.monitorEnabled) {
            Log.e("OnLineMonitor", info.activityName + " load time=" + info.loadTime + ", HeightPercent=" + maxHeightPercent);
        }
    }

    /**
     * A tap or a drag ended the page's loading: what was drawn by then is the load.
     */
    public void reportClick() {
        if (pageLoaded) {
            return;
        }
        pageLoaded = true;
        recordLoad(false);
    }

    /**
     * A slide of three or more frames was measured.
     */
    public void recordFrame() {
        drawTimes++;
    }

    public void stop() {
        if (choreographer != null) {
            if (frameCallback != null) {
                choreographer.removeFrameCallback(frameCallback);
            }
            if (sampleCallback != null) {
                choreographer.removeFrameCallback(sampleCallback);
            }
        }
    }

    /**
     * The first frame after the activity's creation: starts the frame counting.
     */
    public class SampleCallback implements Choreographer.FrameCallback {
        @Override
        public void doFrame(long frameTimeNanos) {
            startFrameTime = frameTimeNanos;
            lastFrameTime = frameTimeNanos;
            if (frameCallback != null) {
                choreographer.postFrameCallback(frameCallback);
            }
        }
    }

    /**
     * Counts each frame until the page is loaded or frameTimes is full (a page that never covers
     * fullHeightPercent is not followed for its whole visit); frames over 16.8 ms are bad ones.
     */
    public class FrameCallback implements Choreographer.FrameCallback {
        @Override
        public void doFrame(long frameTimeNanos) {
            float interval = (frameTimeNanos - lastFrameTime) / 1000000F;
            lastFrameTime = frameTimeNanos;
            totalSmCount++;
            if (interval >= 16.8F) {
                badSmCount++;
                totalBadSmTime += (int) (interval - 16.8F);
            }
            if (frameIndex < frameTimes.length) {
                frameTimes[frameIndex++] = interval;
            }
            if (!pageLoaded && frameIndex < frameTimes.length) {
                choreographer.postFrameCallback(this);
            }
        }
    }
}
