/*
 * Measures how smoothly a screen scrolls. A Choreographer frame callback records each frame
 * interval into frameTimes, tracks the largest interval, and sorts frames of 16.8 ms or more into
 * the activity's per-stop stall histogram. When the callback count drifts two or more from
 * startFrameCount, stopSmoothCalculate turns the elapsed time and callback count into an FPS, adds
 * it to running totals, reports it through the monitor's listeners and, for flings, splits the
 * frame times into segments with analyzeFrameTimes. initForActivity must run first so that
 * frameCallback exists. collectViews and findTouchedView find the deepest scrollable view under a
 * touch, in debug mode only.
 */
package app.battery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import app.event.EventData.EventParams;
import app.perf.PerfEventReporter;
import util.text.StringFormatter;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 滑动流畅度统计。
 *
 * 滑动期间通过 Choreographer 逐帧记录帧间隔，统计超过16.8ms的卡顿帧，
 * 停止统计时计算本次滑动的FPS并记录、上报。
 */
public class SmoothTracker {

    /**
     * Static, so it is shared by every tracker: analyzeFrameTimes keeps only segments whose FPS is
     * at or below this value.
     */
    public static int maxFpsThreshold = 50; // 有效分段允许的最大帧率
    public BatteryMonitor monitor;
    public boolean keepCallback;

    public SmoothTracker(BatteryMonitor monitor) {
        this.startFrameTime = 0;
        this.lastLogTime = 0;
        this.lastFrameTime = 0;
        this.viewPagerClass = null;
        this.recyclerViewClass = null;
        this.lastFrameTimeNanos = 0;

        this.isMonitoring = false;
        this.skipNextFrame = false;
        this.isTouchInvalid = false;
        this.frameIndex = 0;
        this.visibleRect = new Rect();
        // doFrame stops writing once all 600 slots are full, so later frames of a long scroll are
        // dropped. analyzeFrameTimes treats a 0 entry as the end of the data.
        this.frameTimes = new float[600];// 最多记录600帧的耗时
        this.isSmoothing = false;

        this.smoothView = null;
        this.keepCallback = false;
        this.totalSmoothStepCount = 0;
        this.badSmoothStepCount = 0;
        this.totalBadSmoothTime = 0;


        this.totalFpsCount = 0;
        this.totalSmoothTime = 0;
        this.totalBadTimeSum = 0;

        this.totalBadSmoothSteps = 0;
        this.layoutTimesSum = 0;
        this.smoothCount = 0;
        this.flingCount = 0;
        this.clickStepCount = 0;
        this.flingStepCount = 0;
        this.smoothRate = 0;
        this.smoothScore = 0;
        this.monitor = monitor;

        this.viewDepthMap = new WeakHashMap<>();
        this.fpsComparator = new FpsComparator();
        this.maxFrameInterval = 0;
        this.lastEventTime = 0;
        this.smoothIndex = 0;

        this.maxSmoothCount = 0;
        this.smoothSessionCount = 0;
        this.totalSmoothDuration = 0;
        this.totalLayoutTimes = 0;
        this.maxViewDepthSeen = 0;
        this.maxSmoothDuration = 0;
        fpsValues = new ArrayList<Integer>(20);
        // Only the starting label; stopSmoothCalculate overwrites it with "Fling" or "Click" on
        // each stop that gets past the sample caps.
        this.smoothType = "Drag";
    }

    /**
     * The frame callback is created only on API 16 and up, where Choreographer exists; otherwise
     * frameCallback stays null. ViewPager and RecyclerView are looked up by name so that
     * isScrollableView can match them without linking against those libraries. A failed lookup
     * leaves the field null, and that check is then skipped.
     */
    public void initForActivity(Activity currentActivity) {
        if (BatteryMonitor.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            frameCallback = new SmoothFrameCallback();
        }

        try {
            viewPagerClass = Class.forName("androidx.viewpager.widget.ViewPager");
        } catch (Throwable e) {
        }
        try {
            recyclerViewClass = Class.forName("androidx.recyclerview.widget.RecyclerView");
        } catch (Throwable e) {
        }
    }

    // 滑动开始时间（纳秒）
    public long startFrameTime ;
    // 最近一次打印持续刷新提示的时间（毫秒）
    public long lastLogTime ;
    // 接收到上一帧回调时的系统时间(纳秒)
    public long lastFrameTime;
    // 上一次帧回调传入的帧时间(纳秒)
    public long lastFrameTimeNanos;
    // ViewPager类
    public Class viewPagerClass;
    // RecyclerView类
    public Class recyclerViewClass;
    /**
     * Next write position in frameTimes. It stays within the array's 600 slots, so the short type
     * cannot overflow.
     */
    public short frameIndex;
    public float[] frameTimes;
    public boolean isSmoothing ;
    /*
     * Fps计算
     */
    // 从开始监听到本次回调的帧回调总数
    public int totalSmoothStepCount;;
    /**
     * Milliseconds from startFrameTime to the last frame callback, computed at the start of
     * stopSmoothCalculate.
     */
    public long smoothDuration;
    // 超过16.8ms的帧计为卡顿帧
    public int badSmoothStepCount;
    // 卡顿帧超出16.8ms部分的累计时长（毫秒）
    public int totalBadSmoothTime;
    /**
     * These five totals build up across stops and are never cleared here.
     */
    public int totalFpsCount;
    public int totalSmoothTime;
    public int totalBadTimeSum;
    public int totalBadSmoothSteps;
    public int layoutTimesSum;
    /**
     * Whole milliseconds: doFrame truncates each interval before comparing it.
     */
    public long maxFrameInterval;
    public int smoothCount, flingCount;
    public int clickStepCount;
    public int flingStepCount;
    public int dragStepCount;
    public float smoothRate;
    public float smoothScore;
    // 当前触摸的可滚动视图
    public volatile View smoothView;
    public SmoothFrameCallback frameCallback;
    // 收集到的视图树最大深度
    public int maxViewDepth;
    public long lastEventTime ;
    public long maxFrameDelay;
    public long touchDownTime;
    public long touchUpTime;
    public int touchCount;
    // 滑动采样序号
    public int smoothIndex ;
    public Rect visibleRect; // 可见区域
    public boolean isMonitoring;
    public int activeFrameCount;
    public boolean skipNextFrame; // 为true时下一次停止统计不记录数据
    public boolean isTouchInvalid; // 为true时不查找触摸的滚动视图
    public WeakHashMap<View, Integer> viewDepthMap;// 可滚动视图及其深度
    // FPS比较器
    public FpsComparator fpsComparator;
    /**
     * doFrame compares this with its own frameCounter to decide when scrolling has stopped.
     * stopSmoothCalculate requires it to be at least 3 before a sample is used.
     */
    public int startFrameCount;
    // 单次分析中有效分段的最大个数
    public int maxSmoothCount ;
    // 含有效分段的分析次数
    public int smoothSessionCount ;
    // 有效分段的总时长
    public int totalSmoothDuration ;
    // 有效分段对应的滑动时长累加
    public int totalLayoutTimes ;
    // 有效分段中最大的帧回调间隔
    public int maxViewDepthSeen ;
    // 有效分段的最大时长
    public int maxSmoothDuration ;
    // 有效分段的FPS
    public ArrayList<Integer> fpsValues ;

    public String smoothType;
    // 按下的位置与时间
    public float downX, downY;
    public long touchDownNanos;
    public long lastTouchTime;
    public boolean touchCancelled;
    // 视图树已扫描
    public boolean viewTreeScanned;
    public int scannedViewCount;
    // 手指按下期间的预绘制次数
    public int lastFrameCount;
    public long lastDrawTime;
    public int frameStatIndex;
    // 惯性滑动开始时间（毫秒）
    public long smoothStartTime;

    /**
     * The visit's stall total can be added to a time rebuilt at 60 fps only when it is not
     * negative.
     */
    public boolean totalSmTimeIsValid() {
        return totalBadSmoothTime >= 0;
    }
    /**
     * 从帧耗时数据中切分出滑动分段，统计FPS不超过阈值的分段
     *
     * @param frameTimes  每帧耗时（毫秒），0表示结束
     * @param maxInterval 最大帧回调间隔
     * @param layoutTimes 本次滑动时长
     */
    public void analyzeFrameTimes(float[] frameTimes, int maxInterval, int layoutTimes) {

        // A null array returns before any counter changes.
        if (frameTimes == null) {
            return;
        }
        boolean isStarted = false;
        float totalTime = 0;
        int fpsCount = 0;
        int smoothCount = 0;
        for (int i = 0; i < frameTimes.length; i++) {
            // 超过2帧时间，作为一个分段的开始
            if (!isStarted) {
                // 1000 / 60 is integer division and gives 16, so the threshold is 16 * 2 + 1.4 =
                // 33.4 ms. A segment opens on the first frame at least that long, and that frame
                // counts toward the segment.
                if (frameTimes[i] >= (1000 / 60 * 2 + 1.4f)) {
                    isStarted = true;
                }
            }
            // 累计分段的帧数和时间
            if (isStarted) {
                totalTime += frameTimes[i];
                fpsCount++;

                // 到达末尾、遇到结束标记，或累计时间足够且下一帧正常时，分段结束
                if (i == frameTimes.length - 1 || frameTimes[i] == 0
                        || ((totalTime >= 99.6) && (frameTimes[i + 1] < 17.0F))) {
                    isStarted = false;
                    // totalTime is at least 33.4 here because the opening frame met the threshold,
                    // so the division cannot be by zero.
                    int fps = Math.round(1.0f * fpsCount * 1000 / totalTime);

                    // 只保留FPS不超过阈值的分段
                    if (fps <= maxFpsThreshold) {
                        smoothCount++;
                        fpsValues.add(fps);
                        totalSmoothDuration += Math.round(totalTime);
                        totalLayoutTimes += layoutTimes;
                        // maxViewDepthSeen holds the largest maxInterval over the kept segments,
                        // as its field comment says, not a view depth.
                        maxViewDepthSeen = Math.max(maxInterval, maxViewDepthSeen);
                        maxSmoothDuration = Math.max(maxSmoothDuration, Math.round(totalTime));
                    }


                    totalTime = 0;
                    fpsCount = 0;
                }
            }
            // 结束
            if (frameTimes[i] == 0)
                break;
        }
        // The session counters change only when at least one segment passed the FPS threshold.
        if (smoothCount > 0) {
            maxSmoothCount = Math.max(smoothCount, maxSmoothCount);
            smoothSessionCount++;
        }
    }


    @SuppressLint("NewApi")
    public void stopSmoothCalculate() {
        if (BatteryMonitor.sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        // Checks the frame monitor's callback, not this tracker's own frameCallback.
        if (monitor.frameMonitor.frameCallback == null) {
            return;
        }
        if (smoothView != null) {
            BatteryMonitor.formatViewName(smoothView.getClass().getName());
        }

        // 计算本次滚动的持续时间（毫秒）
        smoothDuration = (lastFrameTime - startFrameTime) / 1000000;

        // 帧计数不足3时不记录
        if (skipNextFrame) {
            // The flag discards exactly one stop and is then cleared, so the next stop is recorded
            // normally.
            skipNextFrame = false;
        }
        else {
            boolean usefulData;
            if (monitor.scrollState.flinging) {
                // Both branches require the same minimum of 3 frames.
                usefulData = startFrameCount >= 3;
            } else {
                usefulData = startFrameCount >= 3;
            }

            if (usefulData) {
                // Snapshots taken before the counters are reset further down.
                int FrameCount = totalSmoothStepCount;
                long FrameTime = smoothDuration;
                long maxSMInterval = maxFrameInterval;
                View View_name = smoothView;
                int Bad_count = badSmoothStepCount;

                // do/while(false) lets each break skip the rest of the sample while still reaching
                // the resets and the callback removal below.
                do {
                    if (monitor.frameListener == null) {
                        break;
                    }
                    boolean isFling = monitor.scrollState.flinging;
                    // 采样数量已够，跳出计算
                    int stepCount;
                    // Flings stop being sampled after 10 and clicks after 4. stepCount limits
                    // reporting to the first 3 flings and the first 2 clicks.
                    int stepIndex = flingStepCount;
                    if (isFling) {
                        if (stepIndex >= 10) {
                            break;
                        }
                        stepCount = 3;
                        smoothType = "Fling";
                    } else {
                        stepIndex = clickStepCount;
                        if (stepIndex >= 4) {
                            break;
                        }
                        stepCount = 2;
                        smoothType = "Click";
                    }

                    // 时长为0或达到60秒的采样不计
                    if (FrameTime == 0 || FrameTime >= 60000 || FrameCount == 0) {
                        // The FrameTime == 0 check guards the divisions that follow.
                        break;
                    }
                    monitor.updateFrameStat();

                    int RawFps;
                    // Example: 120 callbacks in 1800 ms gives 66, which is 60 or more. FrameTime
                    // is rebuilt as 1000 * 120 / 60 = 2000, plus a stall total of, say, 50, giving
                    // 2050. The second division then gives 120000 / 2050 = 58.
                    RawFps = (int) (1000 * FrameCount / FrameTime);
                    if (RawFps >= 60) {
                        // 按60帧的时长加上卡顿超出时间重新计算时长
                        FrameTime = 1000 * FrameCount / 60;
                        if (totalBadSmoothTime >= 0) {
                            FrameTime += totalBadSmoothTime;
                        }
                    }
                    RawFps = (int) (1000 * FrameCount / FrameTime);
                    // The cap still applies when no stall time was added and the rebuilt time
                    // gives exactly 60.
                    if (RawFps > 60)
                        RawFps = 60;

                    totalFpsCount += FrameCount;
                    totalSmoothTime += FrameTime;
                    totalBadTimeSum += totalBadSmoothTime;

                    // 统计丢的帧数
                    totalBadSmoothSteps += badSmoothStepCount;
                    layoutTimesSum += monitor.layoutTimes;
                    smoothCount++;
                    // 累加卡顿区间数量
                    accumulateBadSmoothSteps();

                    // 上报本次滑动的FPS
                    if (stepIndex < stepCount) {
                        long lt = (int) (monitor.scrollState.scrollTime / 1000);
                        reportSmoothData(FrameTime, FrameCount, stepIndex, monitor.scrollState.flingDirection, (int) lt, maxSMInterval,
                                badSmoothStepCount, totalBadSmoothTime, smoothType, monitor.layoutTimes, RawFps);
                    }
                    if (isFling) {
                        // Only flings are segmented. The raw frameTimes array is passed, so any
                        // entry left at 0 ends the scan.
                        analyzeFrameTimes(frameTimes, (int) maxSMInterval, (int) FrameTime);
                    }
                    resetBadSmoothStepCount();
                    if (isFling) {
                        flingCount++;
                        flingStepCount++;
                    } else {
                        clickStepCount++;
                    }

                    // The debug sample is kept only when activityInfo and its fpsList exist.
                    if (BatteryMonitor.debugMode && monitor.activityInfo != null) {
                        MonitorData.DragSample dragSample = new MonitorData.DragSample();
                        dragSample.index = smoothIndex;
                        dragSample.eventCount = 0;
                        dragSample.eventRate = 0;
                        dragSample.drawCount = 0;
                        dragSample.layoutTimes = monitor.layoutTimes;
                        dragSample.eventMaxDelaytime = (short) maxSMInterval;
                        dragSample.maxSMInterval = (short) maxFrameInterval;
                        dragSample.usetime = (short) FrameTime;
                        if (View_name != null) {
                            dragSample.viewName = BatteryMonitor.formatViewName(View_name.getClass().getName());
                        }
                        dragSample.sm = (short) RawFps;
                        dragSample.badSmCount = (short) badSmoothStepCount;
                        dragSample.totalSmCount = (short) totalSmoothStepCount;
                        dragSample.totalBadSmTime = (short) totalBadSmoothTime;

                        if (BatteryMonitor.debugMode) {
                            Log.e("OnLineMonitor", smoothType + ", FPS=" + RawFps + ", TotalFPSCount=" + totalSmoothStepCount + ", TotalTime=" + FrameTime
                                    + ", MaxSMInterval=" + maxFrameInterval);
                        }

                        if (BatteryMonitor.debugMode && monitor.activityInfo != null && monitor.activityInfo.fpsList != null) {
                            monitor.activityInfo.fpsList.add(dragSample);
                        }
                    }
                    if (monitor.scrollState.scrolling && FrameCount >= 3) {
                        monitor.frameMonitor.recordFrame();
                    }
                    smoothIndex += 1;
                } while (false);
            }
        }
        // Runs on every path, including skipped and rejected samples, so a new scroll starts with
        // an empty histogram.
        resetBadSmoothStepCount();
        isSmoothing = false;

        if (BatteryMonitor.logEnabled) {
            Log.e("OnLineMonitor", "stopSmoothSmCalculate");
        }
        // 不再记录滚动速度
        monitor.monitorState.isFlingMode = false;
        // 停止计算
        isSmoothing = false;
        // doFrame may still re-post after this returns if keepCallback is set, because it checks
        // that flag after calling stop.
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * Sorts FPS values in ascending order. A null on either side compares as equal.
     */
    static class FpsComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Integer leftFps = (Integer) o1;
            Integer rightFps = (Integer) o2;
            if (leftFps != null && rightFps != null) {
                return leftFps - rightFps;
            }
            return 0;
        }

        public FpsComparator() {
        }
    }

    /**
     * Returns with nothing recorded unless reporting is enabled and both listeners and
     * activityInfo are present.
     */
    public void reportSmoothData(long loadTime, int fpsTimes, int step, String dir, int totalTime, long maxFpsSMInterval,
                          int overSmBtCount, int overSmBtTime, String seeFpsType, int layoutTimes, int medianEventFps){
        if (!monitor.reportEnabled){
            return;
        }
        if (monitor.listeners == null || monitor.activityInfo == null) {
            return;
        }
        int count = monitor.listeners.size();
        // Null listeners are skipped. The first non-null one is cast to PerfEventReporter,
        // supplies the device score level, and then the loop breaks, so each call records at most
        // one event.
        for (int i = 0; i < count; ++i) {
            BatteryListener listener = monitor.listeners.get(i);
            if (listener == null){
                continue;
            }
            BatteryMonitor batteryMonitor = monitor;
            BatteryMonitor.MonitorState state = batteryMonitor.monitorState;
            BatteryMonitor.ActivityInfo activityInfo = batteryMonitor.activityInfo;
            int[] singleFrameBadCount = activityInfo.activitySingleBadSmoothStepCount;
            PerfEventReporter reporter = (PerfEventReporter) listener;

            EventParams sampleParams = new EventParams();
            sampleParams.put("ev_ct","perf");
            sampleParams.put("ev_ac", "activity_smooth");
            sampleParams.put("FpsTime", String.valueOf(loadTime));
            sampleParams.put("FpsCount", String.valueOf(fpsTimes));
            sampleParams.put("FpsIndex", String.valueOf(step));
            sampleParams.put("BadFpsCount", String.valueOf(overSmBtCount));
            sampleParams.put("BadFpsTime", String.valueOf(overSmBtTime));
            sampleParams.put("DeviceScore", String.valueOf(reporter.toScoreLevel(state.performanceInfo.deviceScore)));
            if (loadTime > 0) {
                // FPS is recomputed from loadTime and capped at 60, so it can differ from
                // medianEventFps. It is omitted when loadTime is not positive.
                int sm = (int) (1000 * fpsTimes / loadTime);
                if (sm >= 60)
                    sm = 60;
                sampleParams.put("FPS", String.valueOf(sm));
            }
            sampleParams.put("activityName",activityInfo.activityName);
            sampleParams.put("onCreate",activityInfo.isColdOpen?"true":"false");
            sampleParams.put("firstCreate",activityInfo.isFistTimeOpen?"true":"false");
            sampleParams.put("Direction", dir);
            sampleParams.put("FpsType", seeFpsType);

            // Sends the parameters under event id 65500 through the DataWings instance named by
            // UTAnalytics.
            DataWings.getInstance(UTAnalytics.getDataWingsInstanceName())
                    .record(60 * 60 * 1000,
                            new DataWings.Sample("value", 1L, 1),
                            new DataWings.Builder()
                                    .build("lt", "ut")
                                    .build(LogField.EVENTID.toString(), "65500")
                                    .build(sampleParams)
                    );
            break;
        }
    }

    @SuppressLint("NewApi")
    public class SmoothFrameCallback implements Choreographer.FrameCallback {
        // 开始统计后收到帧回调的次数
        public int frameCounter = 0;

        @Override
        public void doFrame(long frameTimeNanos) {
            // Kept for other readers. Interval timing uses System.nanoTime taken at delivery, not
            // the vsync time passed in.
            lastFrameTimeNanos = frameTimeNanos;
            long curFrameTime = System.nanoTime();
            // Counts every callback, including the first, which has no interval to measure.
            totalSmoothStepCount++;

            // 用于监控卡顿
            if (lastFrameTime > 0) {
                // 该帧时间（毫秒）
                float curFrameInterval = 1.0f * (curFrameTime - lastFrameTime) / (1000 * 1000);

                // 记录该帧耗时
                if (frameTimes != null && frameIndex < frameTimes.length) {
                    // Slots past the end are not written, but the interval still counts toward the
                    // maximum and the stall statistics below.
                    frameTimes[frameIndex] = curFrameInterval;
                    frameIndex++;
                }


                // 记录最大帧回调间隔：单位毫秒

                if (maxFrameInterval < (long) curFrameInterval) {
                    maxFrameInterval = (long) curFrameInterval;
                }

                if (monitor.activityInfo != null && curFrameInterval >= 16.8F) {
                    // 根据延时范围增加卡顿计数
                    int delayRange = (int) curFrameInterval / MonitorConfig.frameIntervalStep - 1;
                    int[] overSmBtStat = monitor.activityInfo.activitySingleBadSmoothStepCount;
                    if (delayRange > overSmBtStat.length - 1) {
                        delayRange = overSmBtStat.length - 1;
                    }
                    if (delayRange >= 0) {
                        badSmoothStepCount++;
                        // Adds the time above 16.8 ms and truncates the running sum to int each
                        // time. For example, a 25.3 ms frame adds 8.5 to the float sum before
                        // truncation.
                        totalBadSmoothTime = (int) (curFrameInterval - 16.8F + totalBadSmoothTime);
                        overSmBtStat[delayRange]++;
                    }
                }
            }

            // 把本次帧回调时间设置为下次帧回调的起始时间
            lastFrameTime = curFrameTime;


            if (isSmoothing) {

                // The drift is measured against startFrameCount, which this code only reads.
                frameCounter++;
                int stopFrame = frameCounter - startFrameCount;

                // Stops once the two counters differ by two or more in either direction.
                if (stopFrame >= 2 || stopFrame <= -2) {
                    if (BatteryMonitor.logEnabled) {
                        Log.e("OnLineMonitor", "停止滑动统计 , stopFrame=" + stopFrame);
                    }
                    stopSmoothCalculate();
                }
                // 持续刷新时每5秒最多提示一次并停止统计
                long currTime2Nanos = System.nanoTime() / 1000000;
                // A drift of exactly 1 is treated as a screen that keeps redrawing, for example a
                // video or an animation. It logs and stops at most once every 5000 ms. A stop
                // triggered by the branch above cannot also trigger this one.
                if (stopFrame == 1) {
                    if ((currTime2Nanos - lastLogTime)>5000) {
                        lastLogTime = currTime2Nanos;
                        Log.e("OnLineMonitor","界面有不停的刷新，可能有视频或者动画!");
                        stopSmoothCalculate();
                    }
                }

            }

            // After a stop, isSmoothing is false, so the chain continues only while keepCallback
            // is set. Otherwise no more frames are seen until the callback is posted again.
            if (keepCallback || isSmoothing) {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        }

    }


    /**
     * Zeroes the per-stop stall histogram in place. It does nothing when there is no activity or
     * no array.
     */
    public void resetBadSmoothStepCount() {
        if (monitor == null || monitor.activityInfo == null) {
            return;
        }
        int[] singleBadCount = monitor.activityInfo.activitySingleBadSmoothStepCount;

        if (singleBadCount == null) {
            return;
        }

        for (int i = 0; i < singleBadCount.length; ++i) {
            singleBadCount[i] = 0;
        }
    }

    /**
     * Iterates over the length of the totals array, so the per-stop array must be at least that
     * long.
     */
    public void accumulateBadSmoothSteps() {
        if (monitor.activityInfo == null) {
            return;
        }
        int[] totalBadCount = monitor.activityInfo.activityBadSmoothStepCount;
        int[] singleBadCount = monitor.activityInfo.activitySingleBadSmoothStepCount;

        if (totalBadCount == null || singleBadCount == null) {
            return;
        }

        for (int i = 0; i < totalBadCount.length; ++i) {
            totalBadCount[i] += singleBadCount[i];
        }
    }

    /**
     * The ViewPager and RecyclerView checks use isAssignableFrom, so subclasses match too. They
     * apply only if initForActivity found those classes.
     */
    public boolean isScrollableView(View view) {
        return (view instanceof AbsListView
                || view instanceof ScrollView
                || view instanceof HorizontalScrollView
                || view instanceof WebView
                || (viewPagerClass != null && viewPagerClass.isAssignableFrom(view.getClass()))
                || (recyclerViewClass != null && recyclerViewClass.isAssignableFrom(view.getClass())));
    }

    /**
     * Depth-first walk that records each scrollable view with its depth and tracks the deepest
     * ViewGroup reached. The WeakHashMap does not keep removed views alive.
     */
    public void collectViews(View view, int depth) {
        if (isScrollableView(view)) {
            this.viewDepthMap.put(view, depth);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            // 更新最大深度
            if (maxViewDepth < depth) {
                maxViewDepth = depth;
            }

            // 遍历子View
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                collectViews(viewGroup.getChildAt(i), depth + 1);
            }
        }
    }

    /**
     * Does nothing outside debug mode. Among the recorded views whose global visible rect contains
     * the touch point, the deepest one wins. On equal depth the first one in map iteration order
     * wins. If no view matches, smoothView keeps its previous value.
     */
    public void findTouchedView(MotionEvent event, long touchTime) {
        if (!BatteryMonitor.debugMode) {
            return;
        }
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // 查找包含触摸点且深度最大的滚动组件
        if (!isTouchInvalid) {
            if (this.viewDepthMap.size() > 0) {
                int maxViewDepth = -1;
                // 遍历该Activity对应的所有滚动view
                for (Map.Entry<View, Integer> entry : this.viewDepthMap.entrySet()) {
                    if (entry != null) {
                        View curView = entry.getKey();
                        if (curView == null) {
                            continue;
                        }
                        curView.getGlobalVisibleRect(visibleRect);
                        if (visibleRect.contains(touchX, touchY)) {
                            int depth = entry.getValue();
                            // 与已找到的最大深度view比较
                            if (maxViewDepth == -1 || maxViewDepth < depth) {
                                maxViewDepth = depth;
                                smoothView = curView;
                            }
                        }


                    }
                }
            }
            if (BatteryMonitor.logEnabled) {
                Log.e("OnLineMonitor", StringFormatter.newBuilder("LastSmoothView=").append(smoothView).toString());
            }
        }
    }
}
