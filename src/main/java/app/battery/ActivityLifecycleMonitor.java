/*
 * Drives shared performance-sampling state in BatteryMonitor, FrameMonitor and SmoothTracker from
 * the Application activity lifecycle, plus touch and key input. onActivityCreated compares each
 * new activity against MonitorConfig.activityNames to time app startup, then resets per-screen
 * counters and arms the idle handler and frame callbacks. onActivityStarted and onActivityResumed
 * swap view-tree listeners and wrap the window callback. onActivityPaused folds the gathered
 * counters into monitor.currentActivity, logs and reports them, then clears everything for the
 * next screen. WindowCallbackWrapper sends input through handleInputEvent, which times each
 * dispatch and turns every drag or click into frame-rate statistics.
 */
package app.battery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Choreographer;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import app.event.EventFormatter;
import app.perf.PerfEventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 生命周期监控
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Frame and draw sampler shared with the monitor; onActivityStarted does nothing while it is
     * null, and handleInputEvent only feeds the gesture detector once it is set.
     */
    public FrameMonitor frameMonitor;
    /**
     * Shared monitor whose counters every callback reads and writes; onActivityCreated and
     * onActivityStarted return at once while it is null, so nothing is measured until outside code
     * assigns it.
     */
    public BatteryMonitor monitor;

    //当前的Activity名称
    public String activityName;

    /**
     * Set on every resume and cleared at the end of onActivityPaused; volatile so a thread other
     * than the one running the callbacks sees the latest value.
     */
    public volatile Activity mActivity;
    /**
     * Root of the activity's decor view, refreshed on start and resume and cleared when the last
     * started activity stops; handleInputEvent scans it for views on the first touch of a screen.
     */
    public volatile View rootView;

    //创建,启动,恢复,暂停,停止,销毁 的时间
    public long createTime;
    /**
     * Like createTime above, each of these stamps is System.nanoTime() divided by 1000000, a
     * monotonic millisecond count with no link to wall-clock time, so only differences between
     * them are meaningful.
     */
    public long startTime;
    public long resumeTime;
    public long stopTime;
    public long pauseTime;
    public long destroyTime;

    /**
     * True from the end of onActivityCreated until onActivityPaused; onActivityStarted logs only
     * when it is false (a restart) and wraps the window callback only when it is true (first start
     * after creation).
     */
    public boolean resumed;

    /**
     * Once true, onActivityCreated stops matching the startup sequence unless monitor.forceMonitor
     * is set; it turns true when a created activity breaks the expected order or when the whole
     * sequence has been matched.
     */
    public boolean skipCurrent;
    /**
     * Counts attempts to attach the invisible overlay view; creation is tried for at most three
     * activities, and onActivityStopped only drops the overlay references after at least one
     * attempt.
     */
    public short initCount;

    /**
     * Holds toString() of each created activity; entries are added on create and removed on
     * destroy by the same string, and ArrayList.remove drops only the first equal entry.
     */
    public ArrayList<String> activityStack = new ArrayList<String>();
    /**
     * Position in MonitorConfig.activityNames that the next created activity is compared with; it
     * keeps growing past the configured count, so matching stays off until a new startup
     * measurement resets it to 0.
     */
    public short activityIndex = 0;
    /**
     * Number of activities started but not yet stopped; a change between 0 and 1 marks the app
     * moving between background and foreground, and onActivityStopped clamps it so it never goes
     * below 0.
     */
    public volatile short startedCount = 0;
    /**
     * Dispatch statistics for the current gesture: eventCount and eventTotalTime are reset on each
     * ACTION_DOWN and grown after every dispatched event, and maxEventTime keeps the slowest
     * single dispatch in milliseconds.
     */
    public int eventCount;
    public int eventTotalTime;
    public long maxEventTime;

    //Activity中View树变化需要
    public ViewTreeObserver rootObserver;
    /**
     * Listeners detached in onActivityStarted are also queued here so onActivityResumed can remove
     * them once more from whatever observer is alive then; the queue is emptied on that pass.
     */
    public ArrayList<Object> pendingListeners = new ArrayList<>(10);
    /**
     * Pre-draw listener currently attached to rootObserver, tagged with the predrawIndex it was
     * created under.
     */
    public PreDrawListener preDrawListener;

    /**
     * Generation counter increased on every listener swap; a PreDrawListener whose index no longer
     * matches returns at once, so copies left attached to an old observer stop counting frames.
     */
    public int predrawIndex;

    /**
     * Frame-rate tracker for touch gestures; onActivityPaused fills the per-screen smoothness
     * figures from its totals and then resets them.
     */
    public SmoothTracker touchTracker;

    /**
     * Built the first time the application context is captured; it feeds ScrollGestureListener,
     * which sets scrolling, flinging, flingDirection and scrollTime for handleInputEvent.
     */
    public GestureDetector gestureDetector;
    /**
     * Milliseconds from the last resume to the first scroll of a gesture, clamped at 0;
     * handleInputEvent reports it in whole seconds.
     */
    public long scrollTime = 0L;
    /**
     * scrolling and flinging are cleared on every ACTION_DOWN and set by ScrollGestureListener;
     * touchStarted lets findTouchedView run only on the first ACTION_MOVE after scrolling begins.
     */
    public boolean scrolling;
    public boolean flinging;
    public boolean touchStarted = true;
    /**
     * One of "U", "D", "L" or "R", fixed by the first scroll or by a fling of each gesture; it
     * keeps its last value when neither sets it.
     */
    public String flingDirection = "D";

    /**
     * The context is not stored; monitor, frameMonitor and touchTracker are public fields that
     * outside code has to assign before the callbacks do any work.
     */
    public ActivityLifecycleMonitor(Context context) {
    }

    /**
     * Handles a new activity in three stages: startup matching and timing against MonitorConfig, a
     * reset of the monitor's per-screen counters with the idle handler and messages armed, and
     * one-time setup plus per-screen reset of frameMonitor and touchTracker.
     */
    @SuppressLint("NewApi") @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Stamped before the null check so the time exists even when no monitor is attached; it
        // later seeds monitor.lastTime and frameMonitor.sessionStartTime.
        this.createTime = System.nanoTime() / 1000000;
        if(monitor == null)return;

        this.activityStack.add(activity.toString());
        this.activityName = getActivityName(activity);
        this.monitor.activityName = this.activityName;


        // logLifecycle is called with 0 here and 1 to 5 in the later callbacks, in create, start,
        // resume, pause, stop, destroy order.
        if(BatteryMonitor.monitorEnabled) {
            this.monitor.logLifecycle(activity, 0);
        }

        // 在DecorView上挂一个透明的1x1视图
        if(initCount < 3){
            if(monitor.overlayHolder.overlayRef == null) {
                if(!monitor.overlayHolder.overlayDisabled) {
                    try{
                        monitor.overlayHolder.decorView = (ViewGroup) activity.getWindow().getDecorView();
                        if(monitor.overlayHolder.decorView != null){
                            monitor.overlayHolder.overlayView = monitor.overlayHolder.new OverlayView(activity);
                            monitor.overlayHolder.overlayView.setAlpha(0);
                            monitor.overlayHolder.decorView.addView(monitor.overlayHolder.overlayView,
                                new ViewGroup.LayoutParams(1, 1));
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
                initCount++;
            }
        }

        // Startup measurement runs while the expected sequence is still being matched, or on every
        // creation when forceMonitor is set.
        if(!skipCurrent || monitor.forceMonitor){
            // Only the first creation with a null appContext captures the calling thread as
            // mainThread, the application context and a gesture detector; if the detector
            // constructor throws, gestureDetector stays null and handleInputEvent skips it.
            if(monitor.appContext == null) {
                if(monitor.mainThread == null){
                    monitor.mainThread = Thread.currentThread();
                }
                monitor.appContext = activity.getApplicationContext();

                try {
                    gestureDetector = new GestureDetector(monitor.appContext, new ScrollGestureListener());
                } catch (Throwable e) {

                }
                monitor.refreshState();
            }
            // A negative appStartTime means no measurement has started; with forceMonitor a new
            // one starts on every creation, first cancelling any pending task.
            if(MonitorConfig.appStartTime < 0 || monitor.forceMonitor) {
                if(MonitorConfig.pendingTask != null){
                    MonitorConfig.pendingTask.cancel();
                    MonitorConfig.pendingTask = null;
                }
                // A positive appStartTime means a measurement already ran, so the index,
                // cold-start flags and every matched flag are reset before this activity becomes
                // the new start.
                if(MonitorConfig.appStartTime > 0){
                    this.activityIndex = 0;
                    MonitorConfig.isColdStart = false;
                    monitor.coldStart = true;
                    MonitorConfig.coldStartFlag = "0";
                    if(MonitorConfig.activityMatched != null){
                        for (int i = 0; i < MonitorConfig.activityMatched.length; i++) {
                            MonitorConfig.activityMatched[i] = false;
                        }
                    }
                }

                MonitorConfig.appStartTime = this.createTime;
                // If not already cold, a start close to lastStartTime counts as cold: with
                // lastStartTime 1000, appStartTime 2500 and coldStartThreshold 3000, the gap 1500
                // is within the threshold.
                if(!MonitorConfig.isColdStart){//有可能是热启动
                    if(MonitorConfig.appStartTime - MonitorConfig.lastStartTime <= monitor.coldStartThreshold){
                        MonitorConfig.isColdStart = true;
                    }
                }
                // Reads a static int field of Thread reflectively into slot 1 when startup begins;
                // slot 2 gets the same read when the last expected activity is matched.
                if(monitor.monitorData != null && monitor.monitorData.threadStartField != null) {
                    try {
                        monitor.monitorData.pidStats[1] = monitor.monitorData.threadStartField.getInt(Thread.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The i-th created activity must have the i-th configured class name. With names
            // [Splash, Main]: Splash at index 0 matches, Main at index 1 matches; any other class
            // stops matching and clears monitor.coldStart.
            if(this.activityIndex < MonitorConfig.activityCount) {
                String activityName = MonitorConfig.activityNames[this.activityIndex];
                if(activityName != null && activityName.equals(activity.getClass().getName())) {
                    MonitorConfig.activityMatched[this.activityIndex] = true;
                    this.skipCurrent = false;
                }else{
                    this.skipCurrent = true;
                    monitor.coldStart = false;//不再统计了
                }
            }
            // Incremented even after a mismatch; with two names, creating Splash then Main brings
            // it to 2, which equals activityCount and triggers the completion check below.
            this.activityIndex++;
            if (!this.skipCurrent && this.activityIndex == MonitorConfig.activityCount) {
                this.skipCurrent = true;
                boolean isMatched = false;
                // allMatched caches an earlier full match; otherwise each flag is checked and
                // checkActivities runs at the first unmatched slot.
                if(MonitorConfig.activityMatched != null){
                    isMatched = MonitorConfig.allMatched;
                    if(!isMatched) {
                        isMatched = true;
                        for (int i = 0; i < MonitorConfig.activityMatched.length; i++) {
                            if( !MonitorConfig.activityMatched[i] ){
                                isMatched = false;
                                MonitorConfig.checkActivities();
                                break;
                            }
                        }
                        if(isMatched) {
                            MonitorConfig.allMatched = true;
                        }
                    }
                }

                // Startup time is now minus loadStart, where loadStart is lastStartTime for a cold
                // start and this measurement's appStartTime otherwise.
                if(isMatched) {//匹配到最后一个Activity
                    long now = System.nanoTime() / 1000000;
                    long loadStart = MonitorConfig.lastStartTime;
                    if (!MonitorConfig.isColdStart) {
                        loadStart = MonitorConfig.appStartTime;
                    }
                    long processStart = 0;
                    // Process age in milliseconds from elapsedRealtime minus the process start
                    // time; it stays 0 for warm starts, so the else branch below records
                    // appPrepareTime.
                    if(MonitorConfig.isColdStart) {
                        processStart = SystemClock.elapsedRealtime() - monitor.processInfo.mPidStartTime;
                    }

                    long appPrepareTime = now - loadStart;
                    if(MonitorConfig.isColdStart) {//冷启动时增加进程的启动时间
                        // Time the process ran before loadStart. Example: processStart 1800 and
                        // appPrepareTime 1200 give 600, and since 1800 exceeds 1200 by at most
                        // 5000, recordStall(now + 300, 1800) follows.
                        monitor.state.preparePidTime = (int) (processStart - appPrepareTime);
                    }
                    if (processStart > 0 && processStart > appPrepareTime && processStart - appPrepareTime <= 5000) {
                        monitor.recordStall(now + monitor.state.preparePidTime / 2, processStart);
                    } else {
                        // When the process age is missing, shorter than the measured load, or more
                        // than 5000 ms longer, only the load interval itself is recorded.
                        monitor.recordStall(now, appPrepareTime);
                    }

                    if(monitor.monitorData != null && monitor.monitorData.threadStartField != null) {
                        try {
                            monitor.monitorData.pidStats[2] = monitor.monitorData.threadStartField.getInt(Thread.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(monitor.state != null) {
                        // Weak reference so the stored home activity can still be collected after
                        // it is destroyed.
                        monitor.state.mHomeActivity = new WeakReference<>(activity);
                    }

                    if(monitor.monitorData != null){
                        monitor.monitorData.saveRecord();
                    }
                }else{
                    // No full match: message 13 is queued for 5000 ms later and this launch no
                    // longer counts as cold.
                    monitor.mainHandler.sendEmptyMessageDelayed(13, 5000);
                    monitor.coldStart = false;
                }
            }
        }

        // From here the work runs on every creation with a monitor attached, whether or not
        // startup matching is active.
        resumed = true;
        monitor.frameDropCount = 0;
        monitor.frameSkipCount = 0;
        monitor.idleCheckCount = 0;
        monitor.frameTimeTotal = 0;
        // The name comes from monitor.activityMonitor rather than this instance, and is copied
        // into monitor.state for later reporting.
        monitor.activityName = monitor.activityMonitor.activityName;
        monitor.state.activityName = monitor.activityName;

        monitor.activeTime = 0;
        monitor.idleFlag = false;
        // Looper.myQueue() is the queue of the calling thread; it is cached on first creation, the
        // idle handler is added here on each creation and removed again in onActivityPaused.
        if (monitor.messageQueue == null) {
            monitor.messageQueue = Looper.myQueue();
        }
        monitor.messageQueue.addIdleHandler(monitor.idleHandler);
        // PendingCheck is created once; lastTime is seeded from createTime only at that moment,
        // later resets come from resume, touch and stop.
        if (monitor.mHandler == null) {
            monitor.mHandler = monitor. new PendingCheck();
            monitor.lastTime = monitor.activityMonitor.createTime;
        }

        monitor.inForeground = true;
        int stallTime = monitor.stallTime;
        // Message 2 fires 100 ms later; message 8 is removed before being re-sent so only one copy
        // from this path is pending, and it is skipped while touchSessionState is 100.
        if (monitor.mainHandler != null ) {
            monitor.mainHandler.sendEmptyMessageDelayed(2, 100);
            if(monitor.touchSessionState != 100) {
                monitor.mainHandler.removeMessages(8);
                monitor.mainHandler.sendEmptyMessage(8);
            }
        }
        // statsReported is first set by onActivityPaused, so the first activity ever created does
        // not collect traffic here.
        if(monitor.statsReported) {
            monitor.collectTraffic();
        }
        monitor.refreshState();

        // activityCounts only gains entries in onActivityPaused, so a name is new until one screen
        // with it has been paused in the foreground.
        monitor.isNewActivity = !monitor.activityCounts.containsKey(monitor.activityName);
        monitor.recordActivityStart(monitor.activityMonitor.createTime);

        if (BatteryMonitor.monitorEnabled) {
            MonitorData data = monitor.monitorData;
            // Maps the activity to the monitor's current record; runs only with monitoring
            // enabled.
            if (data.activityStatsMap != null) {
                data.activityStatsMap.put(activity, data.monitor.currentActivity);
            }
            if (MonitorData.traceEnabled) {
                String traced = MonitorData.traceActivities;
                if (traced != null && traced.contains(activity.getClass().getName())) {
                    boolean traceOn = MonitorData.traceEnabled;
                }
            }
        }

        if(frameMonitor != null){
            // One-time frameMonitor setup, keyed on mContext being null, covering the
            // Choreographer hook and screen geometry.
            if(frameMonitor.mContext == null) {
                frameMonitor.mContext = activity.getApplicationContext();

                // Choreographer exists from API 16; if the private mLastFrameTimeNanos lookup
                // throws, the Choreographer instance stays set while lastFrameTimeField stays
                // null.
                if(BatteryMonitor.sdkInt >= 16 && frameMonitor.choreographer == null) {
                    try {
                        frameMonitor.choreographer = Choreographer.getInstance();
                        frameMonitor.lastFrameTimeField = frameMonitor.choreographer.getClass().getDeclaredField("mLastFrameTimeNanos");
                        if (frameMonitor.lastFrameTimeField != null) {
                            frameMonitor.lastFrameTimeField.setAccessible(true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Resource display metrics are tried first; if reading them throws, the default
                // display metrics from the WindowManager are used instead.
                if(frameMonitor.screenWidth <= 0){
                    float density;
                    try {
                        frameMonitor.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                        frameMonitor.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                        density = activity.getResources().getDisplayMetrics().density;
                    }catch (Throwable e){
                        WindowManager wm = activity.getWindowManager();
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        frameMonitor.screenWidth = metrics.widthPixels;
                        frameMonitor.screenHeight = metrics.heightPixels;
                        density = metrics.density;
                    }

                    // deviceInfo is filled only while either stored dimension is still 0, so the
                    // first measured screen size is kept.
                    if(frameMonitor.monitor.state.deviceInfo.screenWidth == 0
                        || frameMonitor.monitor.state.deviceInfo.screenHeght == 0
                    ){
                        frameMonitor.monitor.state.deviceInfo.screenHeght = frameMonitor.screenHeight;
                        frameMonitor.monitor.state.deviceInfo.screenWidth = frameMonitor.screenWidth;
                        frameMonitor.monitor.state.deviceInfo.density = density;
                    }

                    int screenSize = frameMonitor.screenWidth * frameMonitor.screenHeight;
                    int halfScreenSize = screenSize / 2;
                    int tenthScreenSize = screenSize / 10;
                    // The sampling rectangle spans the whole screen; rowBuffer has one byte per
                    // pixel column and columnBuffer one per pixel row. On 1080x2340 the 2340-byte
                    // columnBuffer becomes longBuffer; a square screen takes the else branch.
                    frameMonitor.rect.left = 0;
                    frameMonitor.rect.right = frameMonitor.screenWidth;
                    frameMonitor.rect.top = 0;
                    frameMonitor.rect.bottom = frameMonitor.screenHeight;
                    frameMonitor.rowBuffer = new byte[frameMonitor.screenWidth];
                    frameMonitor.columnBuffer = new byte[frameMonitor.screenHeight];
                    if( frameMonitor.screenHeight > frameMonitor.screenWidth ){
                        frameMonitor.longBuffer = frameMonitor.columnBuffer;
                        frameMonitor.shortBuffer = frameMonitor.rowBuffer;
                    }else{
                        frameMonitor.longBuffer = frameMonitor.rowBuffer;
                        frameMonitor.shortBuffer = frameMonitor.columnBuffer;
                    }
                }
            }
            frameMonitor.currentActivity = frameMonitor.monitor.currentActivity;
            if(BatteryMonitor.sdkInt >= 16 && frameMonitor.frameCallback == null) {
                frameMonitor.frameCallback = frameMonitor. new FrameCallback();
            }

            // Frame-time history restarts for each new screen.
            if(frameMonitor.frameTimes != null) {
                for (short i = 0; i < frameMonitor.frameTimes.length; i++) {
                    frameMonitor.frameTimes[i] = 0;
                }
                frameMonitor.frameIndex = 0;
                frameMonitor.lastEventTime = System.nanoTime()/1000000;
            }
            // The sample callback is removed before being posted so it is registered only once per
            // frame, with its start and last frame times zeroed first.
            if(BatteryMonitor.sdkInt >= 16  && frameMonitor.choreographer != null){
                if(frameMonitor.sampleCallback == null) {
                    frameMonitor.sampleCallback = frameMonitor. new SampleCallback();
                }
                frameMonitor.startFrameTime = 0;
                frameMonitor.lastFrameTime = 0;
                frameMonitor.choreographer.removeFrameCallback(frameMonitor.sampleCallback);
                frameMonitor.choreographer.postFrameCallback(frameMonitor.sampleCallback);
            }
            // The frame session starts at this activity's creation time; onActivityStarted resets
            // it when the app returns from the background.
            frameMonitor.sessionStartTime = frameMonitor.monitor.activityMonitor.createTime;
            frameMonitor.sampleRect = null;
        }
        if(touchTracker != null){
            touchTracker.initForActivity(activity);
        }

        // notifyLifecycle is called with 1 here and 2 to 6 in the later callbacks, in create,
        // start, resume, pause, stop, destroy order.
        monitor.notifyLifecycle(activity, 1);
    }

    /**
     * Counts started activities to detect a return from the background, replaces the view-tree
     * listeners on the new root view, wraps the window callback on first start, and resets
     * touchTracker for the screen.
     */
    @SuppressLint("NewApi") @Override
    public void onActivityStarted(Activity activity) {
        // Requires both monitors; without them even startedCount is left unchanged.
        if(monitor == null || frameMonitor == null)return;
        startTime = System.nanoTime() / 1000000;
        // resumed is still true on the first start after creation, so only a restart after a pause
        // is logged here.
        if (BatteryMonitor.monitorEnabled && !resumed) {
            monitor.logLifecycle(activity, 1);
        }

        if(resumed) {
            long AndroidStartTime = startTime - createTime;
        }

        //检查是否在后台
        if (startedCount == 0 ) {
            monitor.state.isInBackGround = false;
            monitor.setState(20);
        }

        startedCount++;

        // Tab activities are counted in startedCount but get no listeners, window wrapper or
        // tracker reset.
        if (activity  instanceof TabActivity) {
            return;
        }

        // The name is refreshed only while the monitor is out of the foreground; onActivityCreated
        // has already set it for a fresh activity.
        if (!monitor.inForeground) {
            activityName = getActivityName(activity);
            monitor.activityName = activityName;
        }

        // If the decor view lookup throws, rootView keeps its previous value and the work below
        // runs on that view.
        try {
            rootView = activity.getWindow().getDecorView().getRootView();
        } catch (Throwable e) {

        }
        if(rootView != null){
            rootObserver = rootView.getViewTreeObserver();

            // A live observer gets fresh listeners; if earlier ones exist they are detached here
            // and also queued in pendingListeners for a second removal in onActivityResumed.
            if(rootObserver != null && rootObserver.isAlive() ) {
                if(monitor.layoutListener != null) {
                    // API 16 renamed removeGlobalOnLayoutListener to removeOnGlobalLayoutListener;
                    // older releases only have the old name.
                    if (BatteryMonitor.sdkInt >= 16) {
                        rootObserver.removeOnGlobalLayoutListener(frameMonitor.layoutListener);
                        rootObserver.removeOnGlobalLayoutListener(monitor.layoutListener);
                    } else {
                        rootObserver.removeGlobalOnLayoutListener(frameMonitor.layoutListener);
                        rootObserver.removeGlobalOnLayoutListener(monitor.layoutListener);
                    }
                    if (pendingListeners != null) {
                        pendingListeners.add(frameMonitor.layoutListener);
                        pendingListeners.add(monitor.layoutListener);
                        pendingListeners.add(preDrawListener);
                    }
                    rootObserver.removeOnPreDrawListener(preDrawListener);
                }

                // Raising the index first makes any older PreDrawListener ignore its callbacks,
                // and both layout listeners are built with the same new index.
                predrawIndex ++;
                monitor.layoutListener = monitor.createListener(predrawIndex);
                frameMonitor.layoutListener = frameMonitor.createListener(predrawIndex);
                rootObserver.addOnGlobalLayoutListener(frameMonitor.layoutListener);
                rootObserver.addOnGlobalLayoutListener(monitor.layoutListener);
                preDrawListener = new PreDrawListener(predrawIndex);
                rootObserver.addOnPreDrawListener(preDrawListener);
            }


            // Only the first start after creation wraps the callback; the instanceof check keeps a
            // window from being wrapped twice.
            if(resumed) {
                Window window = activity.getWindow();
                Window.Callback callback = window.getCallback();
                if(!(callback instanceof WindowCallbackWrapper)) {
                    window.setCallback(new WindowCallbackWrapper(callback));
                }
            }

            // Returning from the background starts a new frame session at this moment.
            if(frameMonitor != null) {
                frameMonitor.rootView = rootView;
                if(!frameMonitor.monitor.inForeground){
                    frameMonitor.sessionStartTime = System.nanoTime()/1000000;
                }
            }
            // Marks touches as valid again and forces a fresh view-tree scan and new smoothness
            // indices for this screen.
            if(touchTracker != null) {
                touchTracker.isTouchInvalid = false;
                touchTracker.viewTreeScanned = false;
                touchTracker.smoothIndex = 0;
                touchTracker.frameStatIndex = 0;
                if(touchTracker.fpsValues != null)
                    touchTracker.fpsValues.clear();
            }
            if(monitor != null)monitor.notifyLifecycle(activity, 2);
        }
    }

    /**
     * Makes this activity the current one, restarts the monitor's per-screen counters from
     * resumeTime, reposts its timers, and finally removes listeners queued by onActivityStarted.
     */
    @SuppressLint("NewApi") @Override
    public void onActivityResumed(Activity activity) {
        if(monitor != null && BatteryMonitor.monitorEnabled) monitor.logLifecycle(activity, 2);

        resumeTime = System.nanoTime() / 1000000;
        mActivity = activity;
        activityName = getActivityName(activity);
        // Unlike onActivityStarted this lookup is not guarded, so an exception here reaches the
        // caller.
        rootView = activity.getWindow().getDecorView().getRootView();

        if (monitor != null) {
            // lastTime and the frame and idle counters restart from the resume time.
            monitor.activityName = activityName;

            monitor.activityName = monitor.activityMonitor.activityName;
            monitor.lastTime = monitor.activityMonitor.resumeTime;
            monitor.frameDropCount = 0;
            monitor.frameSkipCount = 0;
            monitor.idleCheckCount = 0;
            monitor.activeTime = 0;
            monitor.frameTimeTotal = 0;
            monitor.refreshState();
            // After create inForeground is already true, so the idle handler is added again only
            // on a resume that follows a pause, which removed it.
            if(!monitor.inForeground && monitor.messageQueue != null){
                //已经执行了stop，再次触发resume
                monitor.idleFlag = false;
                monitor.messageQueue.addIdleHandler(monitor.idleHandler);
            }
            // Same timer handling as in onActivityCreated: message 2 after 100 ms and a single
            // fresh message 8 unless touchSessionState is 100.
            if (monitor.mainHandler != null ) {
                monitor.mainHandler.sendEmptyMessageDelayed(2, 100);
                if(monitor.touchSessionState != 100) {
                    monitor.mainHandler.removeMessages(8);
                    monitor.mainHandler.sendEmptyMessage(8);
                }
            }
            monitor.collectTraffic();

            // A resume after a pause starts a new screen record from resumeTime; the first visit
            // is recorded in onActivityCreated from createTime.
            if (!monitor.inForeground) {
                monitor.isNewActivity = !monitor.activityCounts.containsKey(monitor.activityName);
                monitor.recordActivityStart(monitor.activityMonitor.resumeTime);//记录Activity启动
                monitor.frameMonitor.recordLoad(false);
            }
            // Shown again: in the foreground until the next pause.
            monitor.inForeground = true;

            monitor.notifyLifecycle(activity, 3);
        }

        // Queued listeners are removed newest first; walking from the end keeps remove(i) from
        // shifting unvisited entries, and entries that are neither listener type are simply
        // dropped.
        if (pendingListeners != null && pendingListeners.size() > 0 && rootObserver != null && rootObserver.isAlive() ) {
            for(int i = pendingListeners.size() - 1; i >= 0; -- i) {
                Object listener = pendingListeners.remove(i);
                if(listener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                    if (BatteryMonitor.sdkInt >= 16) {
                        rootObserver.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listener);
                    } else {
                        rootObserver.removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listener);
                    }
                }else if(listener instanceof ViewTreeObserver.OnPreDrawListener){
                    rootObserver.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listener);
                }
            }
        }
    }

    /**
     * Closes the current screen record: decides whether to discard it, computes traffic,
     * smoothness and resource deltas, logs and reports them, then resets the monitor, frame and
     * touch counters for the next screen.
     */
    @SuppressLint("NewApi") @Override
    public void onActivityPaused(Activity activity) {
        pauseTime = System.nanoTime() / 1000000;
        if (BatteryMonitor.monitorEnabled) {
            monitor.logLifecycle(activity, 3);
        }
        // Cleared so the next onActivityStarted treats this activity as a restart.
        resumed = false;
        if(touchTracker != null) {
            if(touchTracker.keepCallback || touchTracker.isSmoothing) {
                touchTracker.stopSmoothCalculate();
            }
        }

        if(monitor != null) {
            BatteryMonitor batteryMonitor = monitor;
            // Foreground visits are counted per class name; once a name exceeds maxVisitCount its
            // later records are flagged discarded. Example with a cap of 3: the fourth pause of
            // the same screen sets statisticsDiscard.
            if (batteryMonitor.currentActivity != null) {//app的当前界面
                if (batteryMonitor.inForeground) {
                    Integer visitCount = batteryMonitor.activityCounts.get(batteryMonitor.activityName);
                    if (visitCount == null) {
                        batteryMonitor.activityCounts.put(batteryMonitor.activityName, 1);
                        visitCount = 1;//第一次进入
                    } else {
                        visitCount = visitCount + 1;
                        batteryMonitor.activityCounts.put(batteryMonitor.activityName, visitCount);
                    }
                    if(batteryMonitor.currentActivity != null) {
                        batteryMonitor.currentActivity.statisticsDiscard = false;
                        if(visitCount > MonitorConfig.maxVisitCount){
                            batteryMonitor.currentActivity.statisticsDiscard = true;
                        }
                    }
                } else if(batteryMonitor.touchTracker.totalFpsCount <= 30) {
                    batteryMonitor.currentActivity.statisticsDiscard = true;
                }else{
                    Integer visitCount = batteryMonitor.lowFpsCounts.get(batteryMonitor.activityName);
                    if (visitCount == null) {
                        batteryMonitor.lowFpsCounts.put(batteryMonitor.activityName, 1);
                        visitCount = 1;//第一次进入
                    } else {
                        visitCount = visitCount + 1;
                        batteryMonitor.lowFpsCounts.put(batteryMonitor.activityName, visitCount);
                    }
                    if(batteryMonitor.currentActivity != null) {
                        batteryMonitor.currentActivity.statisticsDiscard = false;
                        if(visitCount > MonitorConfig.maxLowFpsVisitCount){
                            batteryMonitor.currentActivity.statisticsDiscard = true;
                        }
                    }
                }
            }
            // Cleared here so onActivityResumed can tell a resume after pause from one after
            // create.
            batteryMonitor.inForeground = false;

            if(batteryMonitor.touchTracker != null && batteryMonitor.touchTracker.isSmoothing) {
                batteryMonitor.touchTracker.stopSmoothCalculate();
            }

            // Pending data is flushed and resources released once, then the flag is cleared.
            if (batteryMonitor.pendingFlag) {
                batteryMonitor.flushPending();
                batteryMonitor.releaseResources();
                batteryMonitor.pendingFlag = false;
            }
            try {
                // An executor queue counts as backed up only when its size reaches both
                // threadPoolQueueThreshold and four times cpuCount; with 8 CPUs and a threshold of
                // 20 it needs 32 queued tasks. Any exception here is swallowed.
                if (batteryMonitor.listeners != null && batteryMonitor.executorMap != null && batteryMonitor.executorMap.size() > 0){
                    for (Map.Entry<ThreadPoolExecutor, String> entry : batteryMonitor.executorMap.entrySet()) {
                        if (entry != null) {
                            ThreadPoolExecutor executor = entry.getKey();
                            String executorName = entry.getValue();
                            if (executor != null && executor.getQueue() != null){
                                int size = executor.getQueue().size();
                                if (size >= MonitorConfig.threadPoolQueueThreshold && size >= batteryMonitor.cpuCount * 4) {
                                    int count = batteryMonitor.listeners.size();
                                    for (int i = 0; i < count; i++) {
                                        BatteryListener listener = batteryMonitor.listeners.get(i);
                                        if (listener != null) {
                                            PerfEventReporter reporter = (PerfEventReporter) listener;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Throwable e) {
                ;
            }
            // In dump mode a collection, finalization and second collection run back to back, so
            // objects released by finalizers are also reclaimed before memory is read.
            if (BatteryMonitor.monitorEnabled && MonitorData.dumpEnabled) {
                try {
                    System.gc();
                    System.runFinalization();
                    System.gc();
                } catch (Throwable ignored) {

                }
            }
            batteryMonitor.resourceSampler.flush();
            // The old traffic counters are copied before collectTraffic updates them; each delta
            // is long-divided by 1024 before becoming float, so 3000 bytes give 2.0 KB, not about
            // 2.93.
            if ((batteryMonitor.idleFlag || !batteryMonitor.statsReported)) {
                long mobileRxStart = batteryMonitor.mobileRxStart;
                long mobileTxStart = batteryMonitor.mobileTxStart;

                long totalRxStart = batteryMonitor.totalRxStart;
                long totalTxStart = batteryMonitor.totalTxStart;

                batteryMonitor.collectTraffic();

                float activityMobileRxBytes = (batteryMonitor.mobileRxStart - mobileRxStart)/1024L;
                float activityMobileTxBytes =(batteryMonitor.mobileTxStart - mobileTxStart)/1024L;
                float activityTotalRxBytes = (batteryMonitor.totalRxStart - totalRxStart)/1024L;
                float activityTotalTxBytes =  (batteryMonitor.totalTxStart - totalTxStart)/1024L;
                batteryMonitor.state.trafficStatsInfo.activityMobileRxBytes = activityMobileRxBytes;
                batteryMonitor.state.trafficStatsInfo.activityMobileTxBytes = activityMobileTxBytes;
                batteryMonitor.state.trafficStatsInfo.activityTotalRxBytes = activityTotalRxBytes;
                batteryMonitor.state.trafficStatsInfo.activityTotalTxBytes = activityTotalTxBytes;
                // Totals are measured from the base counters, also in whole KB.
                batteryMonitor.state.trafficStatsInfo.totalMobileRxBytes = (batteryMonitor.mobileRxStart - batteryMonitor.mobileRxBase)/1024L;
                batteryMonitor.state.trafficStatsInfo.totalMobileTxBytes = (batteryMonitor.mobileTxStart - batteryMonitor.mobileTxBase)/1024L;
                batteryMonitor.state.trafficStatsInfo.totalTotalRxBytes = (batteryMonitor.totalRxStart - batteryMonitor.totalRxBase)/1024L;
                batteryMonitor.state.trafficStatsInfo.totalTotalTxBytes = (batteryMonitor.totalTxStart - batteryMonitor.totalTxBase )/1024L;
                if(BatteryMonitor.debugLog) {
                    Log.e("OnLineMonitor", "MobileRxBytes="+ (activityMobileRxBytes) + ",MobileTxBytes=" + (activityMobileTxBytes)
                        + ",TotalRxBytes=" + activityTotalRxBytes + ",TotalTxBytes=" + activityTotalTxBytes);
                }
            }
            // From now on onActivityCreated collects traffic too.
            if (!batteryMonitor.statsReported) {
                batteryMonitor.statsReported = true;
            }

            if (batteryMonitor.currentActivity != null) {
                // The KB totals are cast to short, so values above 32767 wrap around.
                batteryMonitor.currentActivity.totalTx = (short) (int) (batteryMonitor.state.trafficStatsInfo.totalTotalTxBytes);
                batteryMonitor.currentActivity.totalRx = (short) (int) (batteryMonitor.state.trafficStatsInfo.totalTotalRxBytes);

                // A screen with no load time yet gets one from recordLoad(true); if that still
                // leaves it at 0 or below, it is set to 0 and recorded as is.
                if (batteryMonitor.currentActivity.loadTime == 0) {
                    batteryMonitor.frameMonitor.recordLoad(true);
                    if (batteryMonitor.currentActivity.loadTime <= 0) {
                        batteryMonitor.currentActivity.loadTime = 0;
                        batteryMonitor.frameMonitor.record(batteryMonitor.currentActivity);
                    }
                }
                // A missing idle time is stored as 0 together with how many idle checks ran.
                if (batteryMonitor.currentActivity.idleTime <= 0) {
                    batteryMonitor.currentActivity.idleTime = 0;
                    batteryMonitor.currentActivity.checkIdleTimes = (short) batteryMonitor.idleCheckCount;
                }

                // Average rate is frames times 1000 over milliseconds. Example: 130 frames in 2000
                // ms give 65; with a valid total the time becomes 130*1000/60 = 2166 plus 100 bad
                // ms = 2266, and the average is redone as 57.
                int avgSm = batteryMonitor.touchTracker.totalSmoothTime == 0 ? 0
                    : batteryMonitor.touchTracker.totalFpsCount * 1000 / batteryMonitor.touchTracker.totalSmoothTime;
                if(avgSm >= 60) {
                    if (batteryMonitor.touchTracker.totalSmTimeIsValid()) {
                        batteryMonitor.touchTracker.totalSmoothTime = batteryMonitor.touchTracker.totalFpsCount * 1000 / 60;
                        batteryMonitor.touchTracker.totalSmoothTime += batteryMonitor.touchTracker.totalBadSmoothTime;
                    }
                    avgSm = batteryMonitor.touchTracker.totalSmoothTime == 0 ? 0
                        : batteryMonitor.touchTracker.totalFpsCount * 1000 / batteryMonitor.touchTracker.totalSmoothTime;
                }

                batteryMonitor.currentActivity.avgSm = avgSm;
                if (batteryMonitor.currentActivity.finalizerSize == 0) {
                    batteryMonitor.currentActivity.finalizerSize = batteryMonitor.state.memroyStat.finalizerSize;
                }
                //对滑动过程进行统计
                if (batteryMonitor.touchTracker.fpsValues != null && batteryMonitor.touchTracker.fpsValues.size() > 0) {
                    // The list is sorted with the tracker's comparator; entry 0 after sorting is
                    // stored as the lowest frame rate below.
                    Collections.sort(batteryMonitor.touchTracker.fpsValues, batteryMonitor.touchTracker.fpsComparator);

                    int sumCount = batteryMonitor.touchTracker.fpsValues.size();//所有次数
                    if( sumCount > 0 ) {
                        //只统计卡顿的滑动
                        float minSum3 = 0;
                        int min3Count = 0;//最小3次的FPS
                        // The three-lowest average needs at least 2 values and the five-lowest at
                        // least 4; otherwise each stays 0. Example with 20, 25, 30, 40: minSum3
                        // ends as 25, minSum5 as 28.75 over all four, minSumAll as 28.75.
                        for (int i = 0; i < sumCount && i < 3 && sumCount > 1; i++) {
                            minSum3 += batteryMonitor.touchTracker.fpsValues.get(i);
                            min3Count++;
                        }
                        float minSum5 = 0;
                        int min5Count = 0;//最小5次的FPS
                        for (int i = 0; i < sumCount && i < 5 && sumCount > 3; i++) {
                            minSum5 += batteryMonitor.touchTracker.fpsValues.get(i);
                            min5Count++;
                        }
                        float minSumAll = 0;
                        for (int i = 0; i < sumCount; i++) {
                            int fps = batteryMonitor.touchTracker.fpsValues.get(i);
                            minSumAll += fps;
                        }
                        if(sumCount > 1) {
                            minSum3 /= min3Count;
                        }
                        if(sumCount > 3) {
                            minSum5 /= min5Count;
                        }
                        if(sumCount > 0) {
                            minSumAll /= sumCount;
                        }
                        if (BatteryMonitor.monitorEnabled) {
                            // Share of stalled time within drags that stalled, in whole percent; 0
                            // when no such time was recorded.
                            int pct = batteryMonitor.touchTracker.totalLayoutTimes > 0 ? (batteryMonitor.touchTracker.totalSmoothDuration * 100 / batteryMonitor.touchTracker.totalLayoutTimes) : 0;
                            Log.e("OnLineMonitor", "卡顿FPS峰谷值=" + batteryMonitor.touchTracker.fpsValues.toString());
                            Log.e("OnLineMonitor", (batteryMonitor.touchTracker.dragStepCount + batteryMonitor.touchTracker.flingStepCount) + "次滑动拖动中"
                                + "，遇到卡顿" + sumCount + "次"
                                + ",其中有卡顿的滑动" + batteryMonitor.touchTracker.smoothSessionCount + "次"
                                + ", 单次滑动中遇到最多的卡顿" + batteryMonitor.touchTracker.maxSmoothCount + "次"
                                + "，最长的帧时间" + batteryMonitor.touchTracker.maxViewDepthSeen + "ms"
                                + ",最长的卡顿时间段" + batteryMonitor.touchTracker.maxSmoothDuration + "ms"
                            );
                            Log.e("OnLineMonitor", "卡顿中 最小的FPS=" + String.valueOf(batteryMonitor.touchTracker.fpsValues.get(0)) + "，最小3次的FPS=" + ((int) minSum3)
                                + ",最小5次FPS=" + ((int) minSum5)
                                + ", 所有次数的FPS=" + ((int) minSumAll)
                                + ",有卡顿滑动的总时间 " + batteryMonitor.touchTracker.totalLayoutTimes + "ms"
                                + ",其中卡顿时间 " + batteryMonitor.touchTracker.totalSmoothDuration + " ms"
                                + ",卡顿时间占比:" + (pct) + "%"
                            );
                        }
                        // The stall summary is copied into the record that onActivityPaused later
                        // resets at the end of this method.
                        if (batteryMonitor.touchTracker.monitor.currentActivity != null) {
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMaxCountPer = batteryMonitor.touchTracker.maxSmoothCount;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonDragFlingCount = batteryMonitor.touchTracker.smoothSessionCount;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonTotalCount = sumCount;//卡顿总次数
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMinFps = batteryMonitor.touchTracker.fpsValues.get(0);//最小的FPS
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMinFpsAvg3 = (int) minSum3;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMinFpsAvg5 = (int) minSum5;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMinFpsAvgAll = (int) minSumAll;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonFPSTime = batteryMonitor.touchTracker.totalSmoothDuration;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonFlingTime = batteryMonitor.touchTracker.totalLayoutTimes;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMaxFpsTime = batteryMonitor.touchTracker.maxViewDepthSeen;
                            batteryMonitor.touchTracker.monitor.currentActivity.cartonMaxTime = batteryMonitor.touchTracker.maxSmoothDuration;
                        }
                    }
                }

                if (batteryMonitor.currentActivity != null) {
                    long now = System.nanoTime() / 1000000;
                    // stayTime and threadInterval held start values and become elapsed values
                    // here; the other fields are end readings or end minus start differences.
                    batteryMonitor.currentActivity.stayTime = now - batteryMonitor.currentActivity.stayTime;
                    batteryMonitor.currentActivity.threadInterval = batteryMonitor.threadTimeEnd - batteryMonitor.currentActivity.threadInterval;
                    batteryMonitor.currentActivity.memEnd = (short) batteryMonitor.memEnd;
                    batteryMonitor.currentActivity.javaEnd = (short) batteryMonitor.javaEnd;
                    batteryMonitor.currentActivity.nativeEnd = (short) batteryMonitor.nativeEnd;
                    batteryMonitor.currentActivity.anrTime -= batteryMonitor.stallTime;
                    batteryMonitor.currentActivity.gcCount = batteryMonitor.gcCount - batteryMonitor.gcCountStart;
                    batteryMonitor.currentActivity.blockGc = batteryMonitor.blockGcEnd - batteryMonitor.blockGcStart;
                    batteryMonitor.currentActivity.blockTime = batteryMonitor.blockTimeEnd - batteryMonitor.blockTimeStart;
                    batteryMonitor.currentActivity.ioWait = (short) batteryMonitor.ioWaitTotal;
                    batteryMonitor.currentActivity.pidScore = batteryMonitor.pidScore;
                    batteryMonitor.currentActivity.sysScore = batteryMonitor.sysScore;
                    batteryMonitor.currentActivity.pidAvgCpu = (short) batteryMonitor.pidAvgCpu;
                    batteryMonitor.currentActivity.sysAvgCpu = (short) batteryMonitor.sysAvgCpu;
                    // With monitoring on, classCount turns from a start count into the number of
                    // classes loaded during the visit.
                    if (BatteryMonitor.monitorEnabled) {
                        batteryMonitor.currentActivity.classCount = Debug.getLoadedClassCount()
                            - batteryMonitor.currentActivity.classCount;
                    }
                    //统计进入该界面累计的Activity滑动数据
                    batteryMonitor.currentActivity.dragFlingCount = batteryMonitor.touchTracker.flingStepCount;

                    // Totals are copied only when the accumulated smoothness time lies between 0
                    // and 600000 ms, that is up to ten minutes.
                    if(batteryMonitor.touchTracker.totalSmoothTime > 0 && batteryMonitor.touchTracker.totalSmoothTime < 600000) {
                        batteryMonitor.currentActivity.activityTotalSmCount = batteryMonitor.touchTracker.totalFpsCount;
                        batteryMonitor.currentActivity.activityTotalSmUsedTime = batteryMonitor.touchTracker.totalSmoothTime;
                        batteryMonitor.currentActivity.activityTotalSmLayoutTimes = batteryMonitor.touchTracker.layoutTimesSum;
                        batteryMonitor.currentActivity.activityTotalBadSmUsedTime = batteryMonitor.touchTracker.totalBadTimeSum;
                        batteryMonitor.currentActivity.activityTotalBadSmCount = batteryMonitor.touchTracker.totalBadSmoothSteps;
                        batteryMonitor.currentActivity.activityTotalFpsCount = batteryMonitor.touchTracker.smoothCount;
                        batteryMonitor.currentActivity.activityTotalFlingCount = batteryMonitor.touchTracker.flingCount;
                        int[] activityBadSmoothStepCount = batteryMonitor.currentActivity.activityBadSmoothStepCount;
                        // The per-bucket bad-frame counts must not add up to more than the total
                        // frames or the bad-frame count; otherwise every bucket is zeroed.
                        if (activityBadSmoothStepCount != null) {
                            int totalC = 0;
                            for (int i = 0; i < activityBadSmoothStepCount.length; i++) {
                                totalC += activityBadSmoothStepCount[i];
                            }
                            if (totalC > batteryMonitor.currentActivity.activityTotalSmCount || (totalC > batteryMonitor.currentActivity.activityTotalBadSmCount)) {
                                //不合理的值，丢弃所有的值
                                if (BatteryMonitor.monitorEnabled) Log.e("OnLineMonitor", "滑动中的问题帧数量有误，将丢弃！");
                                for (int i = 0; i < activityBadSmoothStepCount.length; i++) {
                                    activityBadSmoothStepCount[i] = 0;
                                }
                            }
                        }
                    }
                    // Per-CPU load is loadAccum divided by cpuCount, so 4.0 on 8 CPUs gives 0.5;
                    // when it is 0 the one-minute load average is used instead.
                    batteryMonitor.currentActivity.pidIoWaitSumAvg = batteryMonitor.ioWaitAccum * 10;
                    batteryMonitor.ioWaitDelta = batteryMonitor.ioWaitEnd - batteryMonitor.ioWaitStart;
                    batteryMonitor.currentActivity.pidIoWaitCount = batteryMonitor.ioWaitDelta;
                    float loadAccum = batteryMonitor.loadAccum;
                    batteryMonitor.currentActivity.pidPerCpuLoadAvg = loadAccum / batteryMonitor.cpuCount;
                    batteryMonitor.loadLast = loadAccum;
                    batteryMonitor.currentActivity.loadAvg1Min = batteryMonitor.loadAvgs[0];
                    if (batteryMonitor.currentActivity.pidPerCpuLoadAvg == 0) { //取一分钟的负载
                        batteryMonitor.currentActivity.pidPerCpuLoadAvg = batteryMonitor.loadAvgs[0];
                    }
                    // In dump mode memory is collected when the record still lacks a start reading
                    // or a USS total.
                    if(batteryMonitor.monitorData != null && MonitorData.dumpEnabled){
                        if( batteryMonitor.currentActivity.memStart == 0 || batteryMonitor.currentActivity.totalUss == 0 ){
                            batteryMonitor.collectMemory(false);
                        }
                    }

                    // Only records marked as cold opens receive an activity score.
                    if(batteryMonitor.scoreCalculator != null && batteryMonitor.currentActivity.isColdOpen){
                        batteryMonitor.currentActivity.activityScore = batteryMonitor.scoreCalculator.calculate(batteryMonitor, batteryMonitor.currentActivity);
                    }
                    if (BatteryMonitor.monitorEnabled) {
                        batteryMonitor.monitorData.statsList.add(batteryMonitor.currentActivity);
                    }
                }
                // Reports only records with a load time, and only through the first non-null
                // listener, because of the break below.
                if (batteryMonitor.listeners != null && batteryMonitor.currentActivity != null && batteryMonitor.currentActivity.loadTime > 0) {
                    int count = batteryMonitor.listeners.size();
                    for (int i = 0; i < count; i++) {
                        BatteryListener listener = batteryMonitor.listeners.get(i);
                        if (listener != null) {
                            if (batteryMonitor.currentActivity != null) {
                                batteryMonitor.currentActivity.activityName = batteryMonitor.activityName;
                            }
                            PerfEventReporter reporter = (PerfEventReporter) listener;
                            if (batteryMonitor.currentActivity != null && (batteryMonitor.currentActivity.loadTime != 0 || batteryMonitor.currentActivity.activityTotalSmCount != 0)) {
                                HashMap<String, String> params = new EventFormatter.EventParams();
                                params.put("ev_ct", "perf");
                                params.put("ev_ac", "activity_load");
                                StringBuilder sb = new StringBuilder();
                                // Details are added only when total frame time exceeds stalled
                                // time; buckets 10 to 14 are summed together, and 15 onward into a
                                // second sum.
                                if(batteryMonitor.currentActivity.activityTotalSmUsedTime > batteryMonitor.currentActivity.activityTotalBadSmUsedTime ){
                                    int count10To15 = batteryMonitor.currentActivity.activityBadSmoothStepCount[10]
                                        + batteryMonitor.currentActivity.activityBadSmoothStepCount[11]
                                        + batteryMonitor.currentActivity.activityBadSmoothStepCount[12]
                                        + batteryMonitor.currentActivity.activityBadSmoothStepCount[13]
                                        + batteryMonitor.currentActivity.activityBadSmoothStepCount[14]
                                        ;
                                    int count15Plus = 0;
                                    for (int j = 15; j < batteryMonitor.currentActivity.activityBadSmoothStepCount.length; j++) {
                                        count15Plus += batteryMonitor.currentActivity.activityBadSmoothStepCount[j];
                                    }
                                    // Frame rate capped at 60, as in the averages above.
                                    int fps = batteryMonitor.currentActivity.activityTotalSmCount * 1000 / batteryMonitor.currentActivity.activityTotalSmUsedTime;
                                    if(fps > 60) fps = 60;

                                    // Lost-frame share: 2000 ms at 16.6 ms per frame allows about
                                    // 120.5 frames; 100 drawn frames give 100*100/120.5 = 83, so
                                    // 17 remains, stored as 1700 and printed as 17%.
                                    float activeTimePercent = 100.0F - batteryMonitor.currentActivity.activityTotalSmCount * 100 / (batteryMonitor.currentActivity.activityTotalSmUsedTime / 16.6F);
                                    int percent = Math.round( activeTimePercent * 100.0F );
                                    if (BatteryMonitor.stayLog) {
                                        if (sb.length() > 0) {
                                            sb.setLength(0);
                                        }
                                        sb.append(batteryMonitor.currentActivity.activityName)
                                            .append(", StayTime：").append(batteryMonitor.currentActivity.stayTime)
                                            .append(",  FPS：").append(fps)
                                            .append(",  FrameTime：").append(batteryMonitor.currentActivity.activityTotalSmUsedTime)
                                            .append(",  FrameCount：").append(batteryMonitor.currentActivity.activityTotalSmCount)
                                            .append(", >16.6msTime：").append(batteryMonitor.currentActivity.activityTotalBadSmUsedTime)
                                            .append(",  >16.6msCount：").append(batteryMonitor.currentActivity.activityTotalBadSmCount)
                                            .append(",  LostFrames：").append(percent / 100).append('%');
                                        Log.e("OnLineMonitor", sb.substring(0));
                                    }
                                    if(BatteryMonitor.verboseLog) {
                                        sb = new StringBuilder(100);
                                        // Buckets 0 to 9 are printed individually as badCount1 to
                                        // badCount10, then the two summed groups as 11 and 12.
                                        for (int j= 0; j < 10; j++) {
                                            sb.append("badCount").append(j+1).append(':').append(batteryMonitor.currentActivity.activityBadSmoothStepCount[j]).append(',');
                                        }


                                        sb.append("badCount").append(11).append(':').append(count10To15).append(',');
                                        sb.append("badCount").append(12).append(':').append(count15Plus);
                                        Log.e("OnLineMonitor", sb.toString());
                                    }
                                    params.put("activityName", batteryMonitor.currentActivity.activityName);
                                    params.put("StayTime", String.valueOf(batteryMonitor.currentActivity.stayTime));//界面停留时间
                                    params.put("JankTime", String.valueOf(batteryMonitor.currentActivity.activityTotalBadSmUsedTime));//累积卡顿时间
                                    // Idle time is stay time minus the time spent in measured
                                    // frames.
                                    params.put("IdleTime", String.valueOf(batteryMonitor.currentActivity.stayTime - batteryMonitor.currentActivity.activityTotalSmUsedTime));
                                    params.put("JankCount", String.valueOf(batteryMonitor.currentActivity.activityTotalBadSmCount));//累积卡顿次数
                                }
                                // Device score is always attached, even when the detailed fields
                                // above were skipped.
                                params.put("DeviceScore", String.valueOf(reporter.toScoreLevel(batteryMonitor.state.performanceInfo.deviceScore)));
                                // Emulators produce no analytics record.
                                if (!batteryMonitor.state.deviceInfo.isEmulator) {
                                    DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000, new DataWings.Sample("value", 1L, 1),
                                        new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), "65500").build(params));
                                }
                            }
                            break;
                        }
                    }
                }
                // With monitoring off the buckets are cleared now; with it on the record stays in
                // statsList with its buckets intact.
                if(!BatteryMonitor.monitorEnabled && batteryMonitor.currentActivity != null) {
                    Arrays.fill( batteryMonitor.currentActivity.activityBadSmoothStepCount, 0);
                }
            }
            // Only with monitoring on is the current record dropped here.
            if (BatteryMonitor.monitorEnabled) {
                batteryMonitor.currentActivity = null;
            }
            // Undoes what onActivityCreated and onActivityResumed armed: the idle handler and any
            // pending message 1.
            if (batteryMonitor.messageQueue != null) {
                batteryMonitor.messageQueue.removeIdleHandler(batteryMonitor.idleHandler);
                batteryMonitor.mHandler.removeMessages(1);
            }

            // Start baselines move to the current end values so the next screen's deltas begin
            // here.
            batteryMonitor.blockGcStart = batteryMonitor.blockGcEnd;
            batteryMonitor.blockTimeStart = batteryMonitor.blockTimeEnd;
            batteryMonitor.gcCountStart = batteryMonitor.gcCount;
            batteryMonitor.frameDropCount = 0;
            batteryMonitor.sampleFrameCount = 0;
            batteryMonitor.sampleSkipCount = 0;
            batteryMonitor.frameTimeSum = 0;
            batteryMonitor.frameTimeMax = 0;
            batteryMonitor.frameLost = 0;
            batteryMonitor.frameCountAvg = 0;
            batteryMonitor.ioWaitSampleStart = 0;
            batteryMonitor.ioWaitSampleEnd = 0;
            batteryMonitor.cpuTime = 0;
            batteryMonitor.mobileRxBase = -1;
            if(batteryMonitor.state != null) {
                batteryMonitor.state.isActivityTouched = false;
            }
        }

        // Frame sampling state returns to its initial values for the next screen.
        if(frameMonitor != null) {
            frameMonitor.sampleRect = null;
            frameMonitor.rootView = null;
            frameMonitor.checkStep = 1;
            frameMonitor.evenFrameTime = 0;
            frameMonitor.oddFrameTime = 0;
            frameMonitor.evenFrameCount = 0;
            frameMonitor.evenColumnIndex = 0;
            frameMonitor.evenRowIndex = 0;
            frameMonitor.oddFrameIndex = 0;
            frameMonitor.pageLoaded = false;
            frameMonitor.evenFrameFound = false;
            frameMonitor.loadReported = false;
            frameMonitor.idleReported = false;
            frameMonitor.drawCount = 0;
            frameMonitor.drawStartTime = 0;
            frameMonitor.drawEndTime = 0;
            frameMonitor.layoutCount = 0;
            frameMonitor.frameStep = 0;
            frameMonitor.evenRowCount = 0;
            frameMonitor.oddRowCount = 0;
            frameMonitor.emptyRowCount = 0;
            frameMonitor.fullScreenDrawn = false;
            frameMonitor.drawTimes = 0;
            frameMonitor.evenRowCount = 0;
            frameMonitor.heightPercent = 0;
            // columnBuffer is allocated together with rowBuffer, so one null check covers both.
            if (frameMonitor.rowBuffer != null) {
                Arrays.fill(frameMonitor.rowBuffer, 0, frameMonitor.rowBuffer.length, (byte) 0);
                Arrays.fill(frameMonitor.columnBuffer, 0, frameMonitor.columnBuffer.length, (byte) 0);
            }
            frameMonitor.widthPercent = 0;
            frameMonitor.lastHeightPercent = 0;
            frameMonitor.maxHeightPercent = 0;
            frameMonitor.badSmCount = 0;
            frameMonitor.totalSmCount = 0;
            frameMonitor.totalBadSmTime = 0;
            frameMonitor.lastFrameTime = 0;
            frameMonitor.startFrameTime = 0;
            // Frame callbacks are removed only when monitoring is enabled on API 16 or newer;
            // errors are ignored.
            if (BatteryMonitor.monitorEnabled && BatteryMonitor.sdkInt >= 16) {
                try {
                    if (frameMonitor.frameCallback != null) {
                        Choreographer.getInstance().removeFrameCallback(frameMonitor.frameCallback);
                    }
                    if (frameMonitor.sampleCallback != null) {
                        Choreographer.getInstance().removeFrameCallback(frameMonitor.sampleCallback);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Per-screen touch totals are cleared; isTouchInvalid stays true until onActivityStarted
        // clears it.
        if(touchTracker != null) {
            touchTracker.startFrameTime = 0;
            touchTracker.lastEventTime = 0;
            touchTracker.lastFrameTime = 0;
            touchTracker.touchCount = 0;
            touchTracker.smoothView = null;
            touchTracker.totalFpsCount = 0;
            touchTracker.smoothCount = 0;
            touchTracker.flingCount = 0;
            touchTracker.totalBadSmoothSteps = 0;
            touchTracker.totalSmoothTime = 0;
            touchTracker.flingStepCount = 0;
            touchTracker.dragStepCount = 0;
            touchTracker.clickStepCount = 0;
            touchTracker.layoutTimesSum = 0;
            touchTracker.totalBadTimeSum = 0;
            touchTracker.startFrameCount = 0;
            touchTracker.lastFrameCount = 0;
            touchTracker.lastDrawTime = 0;
            touchTracker.maxFrameInterval = 0;
            touchTracker.badSmoothStepCount = 0;
            touchTracker.totalSmoothStepCount = 0;
            touchTracker.totalBadSmoothTime = 0;
            touchTracker.isTouchInvalid = true;
            touchTracker.maxSmoothCount = 0;
            touchTracker.smoothSessionCount = 0;
            touchTracker.totalSmoothDuration = 0;
            touchTracker.totalLayoutTimes = 0;
            touchTracker.maxViewDepthSeen = 0;
            touchTracker.maxSmoothDuration = 0;
            touchTracker.viewDepthMap.clear();
            if (touchTracker.monitor.currentActivity != null) {
                touchTracker.monitor.currentActivity.cartonMaxCountPer = 0;
                touchTracker.monitor.currentActivity.cartonDragFlingCount = 0;
                touchTracker.monitor.currentActivity.cartonTotalCount = 0;
                touchTracker.monitor.currentActivity.cartonMinFps = 0;
                touchTracker.monitor.currentActivity.cartonMinFpsAvg3 = 0;
                touchTracker.monitor.currentActivity.cartonMinFpsAvg5 = 0;
                touchTracker.monitor.currentActivity.cartonMinFpsAvgAll = 0;
                touchTracker.monitor.currentActivity.cartonFPSTime = 0;
                touchTracker.monitor.currentActivity.cartonFlingTime = 0;
                touchTracker.monitor.currentActivity.cartonMaxFpsTime = 0;
                touchTracker.monitor.currentActivity.cartonMaxTime = 0;
            }
        }

        // Without rootObserver the pending-listener pass in onActivityResumed waits for the next
        // onActivityStarted to set one.
        this.mActivity = null;
        rootObserver = null;

        if(monitor != null) monitor.notifyLifecycle(activity, 4);
    }

    /**
     * Counts the stop, and when no activity remains started marks the app as in the background,
     * queues message 8 after stopDelay and sets state 10.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        stopTime = System.nanoTime() / 1000000;
        // Stops caused by finishing are not logged.
        if (BatteryMonitor.monitorEnabled && !activity.isFinishing()) {
            monitor.logLifecycle(activity, 4);
        }
        // Clamped so an unmatched stop cannot push the count below 0.
        startedCount--;
        if (startedCount < 0) {
            startedCount = 0;
        }

        if (monitor!= null) {
            // Last visible activity stopped: pendingStop is set while startup matching is still
            // open or a pending flush has no count left.
            if (startedCount == 0) {
                rootView = null;
                if(!skipCurrent
                    || (monitor.pendingFlag && monitor.pendingCount <= 0)){
                    MonitorConfig.pendingStop = true;
                }
                touchTracker.viewDepthMap.clear();
                touchTracker.smoothView = null;
            }
            // Background entry time is stored in lastTime and activeTime; message 8 is replaced so
            // only the stop delay applies.
            if (monitor.activityMonitor.startedCount == 0) {
                monitor.state.isInBackGround = true;
                monitor.lastTime = System.nanoTime() / 1000000;
                monitor.activeTime = monitor.lastTime;
                if (monitor.mainHandler != null) {
                    monitor.mainHandler.removeMessages(8);
                    monitor.mainHandler.sendEmptyMessageDelayed(8, MonitorConfig.stopDelay);
                }

                monitor.setState(10);
                if (BatteryMonitor.verboseLog) Log.e("OnLineMonitor", "界面不可见");
            }
        }

        if(monitor != null){
            monitor.notifyLifecycle(activity, 5);
            // Overlay references are dropped after the first attempt; the view itself stays in its
            // decor view.
            if(initCount > 0 && monitor.overlayHolder.overlayView != null) {
                monitor.overlayHolder.overlayView = null;
                monitor.overlayHolder.decorView = null;
            }
            // The frame tracker is stopped on every stop, not only the last one.
            this.monitor.frameTracker.stop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only forwards state code 4 to the monitor.
        if(monitor != null) {
            monitor.markState(4);
        }
    }

    /**
     * Hands the destroyed activity to the monitor, records its class name as pidName when
     * monitoring is on, and removes its stack entry.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyTime = System.nanoTime() / 1000000;
        if (BatteryMonitor.monitorEnabled) {
            monitor.logLifecycle(activity, 5);
        }
        if(monitor != null){
            monitor.onActivityDestroyed(activity);
            monitor.notifyLifecycle(activity, 6);
        }
        if (BatteryMonitor.monitorEnabled) monitor.monitorData.pidName = this.getActivityName(activity);

        this.activityStack.remove(activity.toString());
    }

    /**
     * Fully qualified class name; it keys activityCounts and lowFpsCounts, so every instance of
     * one class shares the same visit counts.
     */
    public String getActivityName(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * Only the first onScroll of a gesture (scrolling is reset on each ACTION_DOWN) fixes the
     * direction and scrollTime; later scroll events only log.
     */
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        public ScrollGestureListener() {
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            if (ActivityLifecycleMonitor.this.scrolling == false) {
                ActivityLifecycleMonitor.this.scrolling = true;
                // distanceX and distanceY are previous minus current position, so positive
                // distanceY means the finger moved up. Example: distanceX -3, distanceY 12 gives
                // "U"; equal magnitudes count as vertical.
                if(Math.abs(distanceY) >= Math.abs(distanceX)) {
                    if(distanceY > 0) {
                        flingDirection = "U";
                    }else{
                        flingDirection = "D";
                    }
                }else{
                    if(distanceX > 0) {
                        flingDirection = "L";
                    }else{
                        flingDirection = "R";
                    }
                }
                scrollTime = System.nanoTime() / 1000000 - ActivityLifecycleMonitor.this.resumeTime;
                if (scrollTime < 0) {
                    scrollTime = 0;
                }
            }

            if(BatteryMonitor.debugLog) Log.d("OnLineMonitor", "onScroll");

            // Returning false leaves the event unconsumed; handleInputEvent ignores the detector's
            // result anyway.
            return false;
        }
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {
            // A fling marks the gesture as scrolling even without a prior onScroll.
            ActivityLifecycleMonitor.this.scrolling = true;
            ActivityLifecycleMonitor.this.flinging = true;
            // e1 can be null when the detector did not see the down event. The direction then
            // stays as it was. Start minus end, as in onScroll: positive means the finger moved up.
            if(e1 != null && e2 != null) {
                float dy = e1.getY() - e2.getY();
                float dx = e1.getX() - e2.getX();
                if(Math.abs(dy) >= Math.abs(dx)) {
                    if(dy > 0) {
                        flingDirection = "U";
                    }else{
                        flingDirection = "D";
                    }
                }else{
                    if(dx > 0) {
                        flingDirection = "L";
                    }else{
                        flingDirection = "R";
                    }
                }
            }

            if(BatteryMonitor.debugLog) Log.d("OnLineMonitor", "onFling");

            return false;
        }
    }

    /**
     * Counts pre-draw passes of the current view tree: lastFrameCount while a finger is down and
     * startFrameCount while a fling is measured; handleInputEvent reads both.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        public int mIndex;

        public PreDrawListener(int index) {
            mIndex = index;
        }

        @Override
        public boolean onPreDraw() {
            // A listener from an older generation returns at once, so stale copies do not
            // double-count frames.
            if(predrawIndex != mIndex) return true;
            long now = System.nanoTime()/1000000;
            if(touchTracker != null) {
                if (touchTracker.keepCallback) {
                    touchTracker.lastFrameCount++;
                }
                if (touchTracker.isSmoothing) {
                    touchTracker.startFrameCount++;
                }
            }
            // Always true so drawing is never cancelled.
            return true;
        }
    }

    /**
     * Wraps the window's original callback: touch events and key events other than back and menu
     * go through handleInputEvent, all other calls are passed through unchanged.
     */
    @SuppressLint("NewApi")
    class WindowCallbackWrapper implements Window.Callback {

        public Window.Callback wrappedCallback;

        public WindowCallbackWrapper(Window.Callback callback) {
            this.wrappedCallback = callback;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return wrappedCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            try {
                // Back and menu keys skip timing and go straight to the original callback; any
                // exception is swallowed and reported as unhandled.
                if (event != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                    && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
                    return ActivityLifecycleMonitor.this.handleInputEvent(wrappedCallback, null, event);
                }
                return wrappedCallback.dispatchKeyEvent(event);
            } catch (Throwable e) {
            }
            return false;
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return wrappedCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return wrappedCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Exceptions from timing or from the original handler are swallowed, and the touch is
            // then reported as not handled.
            try {
                return ActivityLifecycleMonitor.this.handleInputEvent(wrappedCallback, event, null);
            } catch (Throwable e) {
            }
            return false;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return wrappedCallback.dispatchTrackballEvent(event);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            wrappedCallback.onActionModeFinished(mode);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            wrappedCallback.onActionModeStarted(mode);
        }

        @Override
        public void onAttachedToWindow() {
            wrappedCallback.onAttachedToWindow();
        }

        @Override
        public void onContentChanged() {
            wrappedCallback.onContentChanged();
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return wrappedCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return wrappedCallback.onCreatePanelView(featureId);
        }

        @Override
        public void onDetachedFromWindow() {
            wrappedCallback.onDetachedFromWindow();
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return wrappedCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return wrappedCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            wrappedCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return wrappedCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return wrappedCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return false;
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            wrappedCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            wrappedCallback.onWindowFocusChanged(hasFocus);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return wrappedCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return wrappedCallback.onWindowStartingActionMode(callback, type);
        }
    }

    /**
     * Times one input event around its dispatch to the original callback: a down resets the
     * per-gesture counters and starts frame counting, a move finds the touched view, and an up or
     * cancel turns the gesture into drag or click statistics and may start fling measurement.
     */
    @SuppressLint("NewApi")
    public boolean handleInputEvent(Window.Callback wrappedCallback, MotionEvent event, KeyEvent keyEvent) {
        // With neither event there is nothing to dispatch, so false is returned without touching
        // any state.
        if (event == null && keyEvent == null) {
            return false;
        }
        long now = System.nanoTime() / 1000000;
        // The detector sees the event before dispatch, so scrolling and flingDirection are current
        // for the checks below.
        if ((frameMonitor) != null && gestureDetector != null && event != null) {
            gestureDetector.onTouchEvent(event);
        }

        // Key actions share the same comparisons: KeyEvent.ACTION_DOWN and ACTION_UP have the same
        // values as their MotionEvent counterparts, so key presses also start and end a gesture,
        // and ACTION_MULTIPLE equals ACTION_MOVE.
        int action;
        if(event != null){
            action = event.getAction();
        }else{
            action = keyEvent.getAction();
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchStarted = true;
            scrolling = false;
            flinging = false;
            monitor.state.isTouchMode = true;
            monitor.state.isActivityTouched = true;

            // 按下时重置滑动统计
            SmoothTracker tracker = this.touchTracker;
            View touchRoot = this.rootView;
            if (tracker.isSmoothing) {
                tracker.stopSmoothCalculate();
            }
            tracker.resetBadSmoothStepCount();
            if (event != null) {
                tracker.downY = event.getY();
                tracker.downX = event.getX();
            }
            tracker.touchCancelled = false;
            tracker.keepCallback = true;
            tracker.touchDownTime = now;
            tracker.lastFrameCount = 0;
            tracker.startFrameCount = 0;
            tracker.lastDrawTime = 0;
            tracker.touchCount += 1;
            tracker.isSmoothing = false;
            tracker.startFrameTime = 0;
            if (tracker.frameTimes != null) {
                for (int i = 0; i < tracker.frameTimes.length; i++) {
                    tracker.frameTimes[i] = 0;
                }
                tracker.frameIndex = 0;
                tracker.lastEventTime = System.nanoTime() / 1000000;
            }
            tracker.lastFrameTime = 0;
            tracker.totalSmoothStepCount = 0;
            tracker.totalBadSmoothTime = 0;
            tracker.badSmoothStepCount = 0;
            tracker.maxFrameInterval = 0;
            tracker.touchDownNanos = System.nanoTime();
            if (tracker.monitor != null) {
                tracker.monitor.layoutCount = 0;
            }
            if (BatteryMonitor.sdkInt >= 16 && tracker.monitor.frameMonitor.choreographer != null) {
                Choreographer.getInstance().postFrameCallback(tracker.frameCallback);
            }
            // The view tree is scanned only once per screen, until viewTreeScanned is cleared
            // again.
            if (BatteryMonitor.monitorEnabled && !tracker.viewTreeScanned && touchRoot != null) {
                tracker.scannedViewCount = 0;
                tracker.collectViews(touchRoot, 0);
                tracker.viewTreeScanned = true;
            }

            eventCount = 0;
            eventTotalTime = 0;
            maxEventTime = 0;

            BatteryMonitor monitorRef = this.monitor;
            monitorRef.lastTime = now;
            monitorRef.layoutCount = 0;
            // A negative touchState is set to 0 and message 5 is queued for 5000 ms later.
            if (monitorRef.touchState < 0) {
                monitorRef.touchState = 0;
                monitorRef.lastTime = System.nanoTime() / 1000000;
                if (monitorRef.mainHandler != null) monitorRef.mainHandler.sendEmptyMessageDelayed(5, 5000);
            }
            // Each down pushes message 2 back to 500 ms from now.
            if (monitorRef.mainHandler != null) {
                monitorRef.mainHandler.removeMessages(2);
                monitorRef.mainHandler.sendEmptyMessageDelayed(2, 500);
            }
        }

        boolean result = false;
        if (event != null) {
            result = wrappedCallback.dispatchTouchEvent(event);
        }else if(keyEvent != null) {
            result = wrappedCallback.dispatchKeyEvent(keyEvent);
        }

        BatteryMonitor monitorRef = this.monitor;
        if (monitorRef != null) {
            monitorRef.lastTime = now;
            this.touchTracker.lastTouchTime = now;

            // Measured from now, which was read before the gesture detector ran, so the time
            // covers detector work and down bookkeeping as well as dispatch.
            long eventTime = System.nanoTime() / 1000000 - now;
            this.eventCount ++;
            this.eventTotalTime += eventTime;
            if( this.maxEventTime < eventTime ){
                this.maxEventTime = eventTime;
            }
        }

        // The touched view is looked up only on the first move after scrolling has begun;
        // touchStarted then stays false until the next down.
        if (action == MotionEvent.ACTION_MOVE) {
            if (event != null && touchStarted && touchTracker != null && scrolling) {
                touchStarted = false;
                touchTracker.findTouchedView(event, now);
            }
            return result;
        }
        // Only up and cancel continue to the end-of-gesture work.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return result;
        }

        // A consumed up without scrolling counts as a click while the page is still loading on
        // screen and more than 10% of its height is drawn.
        if (action == MotionEvent.ACTION_UP && result) {
            if ((frameMonitor) != null
                && !scrolling
                && !(frameMonitor).pageLoaded
                && !(frameMonitor).frameChanging
                && !(frameMonitor).evenFrameFound
                && (frameMonitor).lastHeightPercent > 10) {
                if(BatteryMonitor.debugLog) Log.e("OnLineMonitor", "点击停止 LastHeightPercent=" + (frameMonitor).lastHeightPercent);
                (frameMonitor).reportClick();
            }
        }

        monitor.state.isTouchMode = false;
        SmoothTracker tracker = this.touchTracker;
        // End-of-gesture work runs only if the down path or fling measurement armed the tracker.
        if (tracker != null && (tracker.keepCallback || tracker.isSmoothing)) {
            BatteryMonitor trackerMonitor = tracker.monitor;
            ActivityLifecycleMonitor lifecycle = trackerMonitor.activityMonitor;
            tracker.keepCallback = false;
            if (BatteryMonitor.sdkInt >= 16 && trackerMonitor.frameMonitor.choreographer != null) {
                Choreographer.getInstance().removeFrameCallback(tracker.frameCallback);
            }
            // 只统计事件处理总耗时不超过2秒的拖动
            boolean shouldReport = lifecycle.scrolling && lifecycle.eventTotalTime <= 2000;
            // Small movement counts as a tap: on 1080x2340 the limits are 234 px vertically and
            // 216 px horizontally, so moving 100 down and 20 across is a tap, which is neither
            // reported nor measured as a fling.
            boolean isTap = false;
            if (lifecycle.scrolling && event != null) {
                float dy = Math.abs(tracker.downY - event.getY());
                float dx = Math.abs(tracker.downX - event.getX());
                FrameMonitor screen = tracker.monitor.frameMonitor;
                int maxDy = screen.screenHeight / 10;
                int maxDx = screen.screenWidth / 5;
                if (dy < maxDy && dx < maxDx) {
                    isTap = true;
                    shouldReport = false;
                }
            }
            tracker.downY = 0.0F;
            tracker.downX = 0.0F;
            if (tracker.touchCancelled) {
                tracker.touchCancelled = false;
                shouldReport = false;
            }
            // A drag that drew fewer than three frames is not reported.
            if (lifecycle.scrolling && tracker.lastFrameCount < 3) {
                shouldReport = false;
            }
            if (shouldReport) {
                int touchEventCount = lifecycle.eventCount;
                long touchEventTime = lifecycle.eventTotalTime;
                long touchMaxEventTime = lifecycle.maxEventTime;
                int drawCount = tracker.lastFrameCount;
                View touchedView = tracker.smoothView;
                if (touchEventCount != 0) {
                    long duration = now - tracker.touchDownTime;
                    // Only the first 10 drags or 4 clicks of a screen are measured, and only with
                    // a duration above 0 and under 60000 ms.
                    if ((tracker.monitor.activityMonitor.scrolling ? tracker.dragStepCount < 10 : tracker.clickStepCount < 4)
                        && duration != 0L && duration < 60000L) {
                        int frameMillis = tracker.totalSmoothStepCount * 1000;
                        // Same cap as in onActivityPaused: 70 frames in 1000 ms give 70, so
                        // duration becomes 1166 plus 50 bad ms = 1216 and fps 57.
                        if ((int) (frameMillis / duration) >= 60) {
                            duration = frameMillis / 60;
                            int badTime = tracker.totalBadSmoothTime;
                            if (badTime >= 0) {
                                duration += (long) badTime;
                            }
                        }
                        int fps = (int) (tracker.totalSmoothStepCount * 1000 / duration);
                        if (fps > 60) {
                            fps = 60;
                        }
                        tracker.totalFpsCount += tracker.totalSmoothStepCount;
                        tracker.totalSmoothTime = (int) (tracker.totalSmoothTime + duration);
                        tracker.totalBadTimeSum += tracker.totalBadSmoothTime;
                        tracker.totalBadSmoothSteps += tracker.badSmoothStepCount;
                        tracker.layoutTimesSum += tracker.monitor.layoutCount;
                        tracker.smoothCount++;
                        int stepCount = tracker.dragStepCount;
                        // stepCount is the zero-based index of this drag or click, read before the
                        // counter is increased.
                        if (tracker.monitor.activityMonitor.scrolling) {
                            tracker.dragStepCount = stepCount + 1;
                            tracker.smoothType = "Drag";
                            tracker.analyzeFrameTimes(tracker.frameTimes, (int) touchMaxEventTime, (int) duration);
                        } else {
                            stepCount = tracker.clickStepCount++;
                            tracker.smoothType = "Click";
                        }
                        tracker.accumulateBadSmoothSteps();
                        // As in SmoothTracker, only the first 3 drags and the first 2 clicks are
                        // reported; the later ones still feed the totals above.
                        if (stepCount < (tracker.monitor.activityMonitor.scrolling ? 3 : 2)) {
                            ActivityLifecycleMonitor owner = tracker.monitor.activityMonitor;
                            int scrollSeconds = (int) (owner.scrollTime / 1000L);
                            tracker.reportSmoothData(duration, tracker.totalSmoothStepCount, stepCount, owner.flingDirection, scrollSeconds,
                                touchMaxEventTime, tracker.badSmoothStepCount, tracker.totalBadSmoothTime, tracker.smoothType,
                                tracker.monitor.layoutCount, fps);
                        }
                        tracker.resetBadSmoothStepCount();
                        // A drag that drew three or more frames also triggers the click report.
                        if (tracker.monitor.activityMonitor.scrolling && drawCount >= 3) {
                            tracker.monitor.frameMonitor.reportClick();
                        }
                        if (BatteryMonitor.monitorEnabled && tracker.monitor.currentActivity != null) {
                            // Per-drag figures are narrowed to short for storage.
                            MonitorData.DragStat stat = new MonitorData.DragStat();
                            stat.index = tracker.smoothIndex;
                            stat.eventCount = (short) touchEventCount;
                            stat.eventUseTime = (short) (int) touchEventTime;
                            stat.drawCount = (short) drawCount;
                            stat.layoutTimes = tracker.monitor.layoutCount;
                            stat.eventMaxDelaytime = (short) (int) touchMaxEventTime;
                            stat.maxSMInterval = (short) (int) tracker.maxFrameInterval;
                            stat.usetime = (short) (int) duration;
                            stat.sm = (short) fps;
                            stat.badSmCount = (short) tracker.badSmoothStepCount;
                            stat.totalSmCount = (short) tracker.totalSmoothStepCount;
                            stat.totalBadSmTime = (short) tracker.totalBadSmoothTime;
                            if (touchedView != null) {
                                stat.viewName = BatteryMonitor.simplifyName(touchedView.getClass().getName());
                            }
                            tracker.monitor.currentActivity.dragList.add(stat);
                        }
                        tracker.smoothIndex++;
                        if (BatteryMonitor.monitorEnabled) {
                            Log.e("OnLineMonitor",
                                tracker.smoothType + ", FPS=" + fps + ", TotalSmCount=" + tracker.totalSmoothStepCount + ", TotalTime=" + duration
                                + ", MaxSMInterval=" + tracker.maxFrameInterval);
                        }
                    }
                }
            }
            // Tracker state is cleared, and a gesture that found no touched view forces a new scan
            // on the next down.
            tracker.resetBadSmoothStepCount();
            if (tracker.smoothView == null) {
                tracker.viewTreeScanned = false;
            }
            // 抬起后开始计算惯性滑动的流畅度
            if (!isTap && BatteryMonitor.sdkInt >= 16) {
                BatteryMonitor flingMonitor = tracker.monitor;
                if (flingMonitor != null) {
                    FrameMonitor flingFrames = flingMonitor.frameMonitor;
                    if (flingFrames != null && flingFrames.choreographer != null) {
                        if (BatteryMonitor.debugLog) {
                            Log.e("OnLineMonitor", "startSmCalculate");
                        }
                        tracker.totalSmoothStepCount = 0;
                        tracker.totalBadSmoothTime = 0;
                        tracker.badSmoothStepCount = 0;
                        tracker.maxFrameInterval = 0L;
                        tracker.startFrameTime = tracker.touchDownNanos;
                        tracker.smoothStartTime = System.nanoTime() / 1000000L;
                        if (tracker.startFrameTime == 0L) {
                            tracker.startFrameTime = tracker.smoothStartTime;
                        }
                        tracker.lastFrameTime = 0L;
                        tracker.isSmoothing = true;
                        tracker.startFrameCount = 0;
                        tracker.frameCallback.frameCounter = 0;
                        tracker.monitor.layoutCount = 0;
                        if (tracker.monitor.state != null) {
                            tracker.monitor.state.isFlingMode = true;
                        }
                        Choreographer.getInstance().postFrameCallback(tracker.frameCallback);
                    }
                }
            }
        }

        // The original callback's result is returned, so whether the event was consumed is decided
        // by it.
        return result;
    }
}
