package app.battery;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The battery and performance monitor: its parts (ActivityLifecycleMonitor, FrameMonitor,
 * SmoothTracker, OnLineIdleHandler), the state handed to each BatteryListener callback, and what
 * it measures. VidchatApp starts it in the main process: it registers activityMonitor with the
 * Application and a BatteryReceiver for ACTION_BATTERY_CHANGED, and adds its listener.
 */
public class BatteryMonitor {

    /**
     * The device as the monitor judged it when a callback was made.
     */
    public static class MonitorState {
        public PerformanceInfo performanceInfo = new PerformanceInfo();
        public DeviceState deviceInfo = new DeviceState();
        public BatteryInfo batteryInfo = new BatteryInfo();
        public TrafficStatsInfo trafficStatsInfo = new TrafficStatsInfo();
        public MemoryStat memroyStat = new MemoryStat();
        public String activityName;
        public boolean isInBackGround;
        public boolean isTouchMode;
        public boolean isActivityTouched;
        public boolean isFlingMode;
        /** Milliseconds the process took before the app's own launch began. */
        public int preparePidTime;
        /** The last activity of a fully matched launch sequence. */
        public WeakReference<Activity> mHomeActivity;
        /** The last value given to setState: 20 foreground, 10 background. */
        public int appState;
        /** The last value given to markState. */
        public int markedState;
    }

    /**
     * The last battery broadcast's readings, as BatteryReceiver stores them.
     */
    public static class BatteryInfo {
        public int batteryPercent;
        public int batteryStatus;
        public int batteryV;
        public int batteryHealth;
        public int batteryTemp;
    }

    /**
     * Network traffic in kilobytes: this activity's visit and the total since the monitor started.
     */
    public static class TrafficStatsInfo {
        public float activityMobileRxBytes;
        public float activityMobileTxBytes;
        public float activityTotalRxBytes;
        public float activityTotalTxBytes;
        public float totalMobileRxBytes;
        public float totalMobileTxBytes;
        public float totalTotalRxBytes;
        public float totalTotalTxBytes;
    }

    public static class MemoryStat {
        /** Objects waiting for finalization, as the runtime counts them. */
        public int finalizerSize;
    }

    /**
     * The process as it was when the monitor started.
     */
    public static class ProcessInfo {
        /** elapsedRealtime at the process start, in milliseconds. */
        public long mPidStartTime;
    }

    /**
     * One activity visit: created or resumed in recordActivityStart, filled and reported when it
     * is paused.
     */
    public static class ActivityInfo {
        public String activityName;
        public boolean isColdOpen;
        public boolean isFistTimeOpen;
        public boolean statisticsDiscard;
        /** Milliseconds from the visit's start until the screen was drawn; 0 if not measured. */
        public long loadTime;
        /** The start time until the pause, then the visit's length. */
        public long stayTime;
        public int idleTime;
        public short checkIdleTimes;
        public short totalTx;
        public short totalRx;
        public int avgSm;
        public int finalizerSize;
        public long threadInterval;
        public short memStart;
        public short memEnd;
        public short javaEnd;
        public short nativeEnd;
        public int totalUss;
        public int anrTime;
        public int gcCount;
        public int blockGc;
        public long blockTime;
        public short ioWait;
        public float pidScore;
        public float sysScore;
        public short pidAvgCpu;
        public short sysAvgCpu;
        public int classCount;
        public int dragFlingCount;
        public int activityTotalSmCount;
        public int activityTotalSmUsedTime;
        public int activityTotalSmLayoutTimes;
        public int activityTotalBadSmUsedTime;
        public int activityTotalBadSmCount;
        public int activityTotalFpsCount;
        public int activityTotalFlingCount;
        /** Bad frames per step of MonitorConfig.frameIntervalStep ms: the visit's and one slide's. */
        public int[] activityBadSmoothStepCount = new int[MonitorConfig.badStepBuckets];
        public int[] activitySingleBadSmoothStepCount = new int[MonitorConfig.badStepBuckets];
        public long pidIoWaitSumAvg;
        public long pidIoWaitCount;
        public float pidPerCpuLoadAvg;
        public float loadAvg1Min;
        public int activityScore;
        public int cartonMaxCountPer;
        public int cartonDragFlingCount;
        public int cartonTotalCount;
        public int cartonMinFps;
        public int cartonMinFpsAvg3;
        public int cartonMinFpsAvg5;
        public int cartonMinFpsAvgAll;
        public int cartonFPSTime;
        public int cartonFlingTime;
        public int cartonMaxFpsTime;
        public int cartonMaxTime;
        public ArrayList<MonitorData.DragStat> dragList = new ArrayList<>();
        public ArrayList<MonitorData.DragSample> fpsList = new ArrayList<>();
    }

    /**
     * Scores an activity visit; none is set unless a host hands one in.
     */
    public interface ScoreCalculator {
        int calculate(BatteryMonitor monitor, ActivityInfo info);
    }

    /**
     * The transparent 1x1 view hung on the first activities' DecorView.
     */
    public class OverlayHolder {
        public WeakReference<View> overlayRef;
        public boolean overlayDisabled;
        public ViewGroup decorView;
        public OverlayView overlayView;

        public class OverlayView extends View {
            public OverlayView(Context context) {
                super(context);
                overlayRef = new WeakReference<View>(this);
            }
        }
    }

    /**
     * Takes the process's memory and thread time at each pause, for the visit's record.
     */
    public class ResourceSampler {
        public void flush() {
            threadTimeEnd = SystemClock.currentThreadTimeMillis();
            collectMemory(true);
        }
    }

    /**
     * Message 1 puts the idle handler back after OnLineIdleHandler found the queue not yet idle.
     */
    public class PendingCheck extends Handler {
        public PendingCheck() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && messageQueue != null && !idleReported) {
                idleCheckCount++;
                messageQueue.addIdleHandler(idleHandler);
            }
        }
    }

    /**
     * The monitor's own messages: 2 refreshes the state, 8 takes the traffic counters.
     */
    public class MonitorHandler extends Handler {
        public MonitorHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                refreshState();
            } else if (msg.what == 8) {
                collectTraffic();
            }
        }
    }

    public static int sdkInt = Build.VERSION.SDK_INT;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** Keeps per-activity records and writes the monitor's own logs. */
    public static boolean monitorEnabled;
    public static boolean debugEnabled;
    public static boolean debugMode;
    public static boolean logEnabled;
    public static boolean debugLog;
    public static boolean verboseLog;
    public static boolean stayLog;

    public final ArrayList<BatteryListener> listeners = new ArrayList<>();
    public MonitorState state = new MonitorState();
    public MonitorState monitorState = state;
    public MonitorState holder = state;
    public MonitorConfig config = new MonitorConfig();
    public MonitorData monitorData;
    public ProcessInfo processInfo = new ProcessInfo();
    public OverlayHolder overlayHolder = new OverlayHolder();
    public ResourceSampler resourceSampler = new ResourceSampler();
    public ScoreCalculator scoreCalculator;
    public ActivityLifecycleMonitor activityMonitor;
    public ActivityLifecycleMonitor scrollState;
    public FrameMonitor frameMonitor;
    public FrameMonitor frameTracker;
    public SmoothTracker touchTracker;
    public SmoothTracker frameListener;
    public OnLineIdleHandler idleHandler;
    public Handler mainHandler;
    public Handler reportHandler;
    public PendingCheck mHandler;
    public MessageQueue messageQueue;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public Map<ThreadPoolExecutor, String> executorMap = new HashMap<>();
    public Context appContext;
    public Thread mainThread;

    public boolean reportEnabled = true;
    public boolean forceMonitor;
    public boolean coldStart = true;
    public long coldStartThreshold = 5000;
    public String activityName;
    public ActivityInfo currentActivity;
    public ActivityInfo activityInfo;
    public boolean isNewActivity;
    public HashMap<String, Integer> activityCounts = new HashMap<>();
    public HashMap<String, Integer> lowFpsCounts = new HashMap<>();
    public boolean inForeground;
    public boolean statsReported;
    public boolean pendingFlag;
    public int pendingCount;
    public int touchState = -1;
    public int touchSessionState;
    public int cpuCount = Runtime.getRuntime().availableProcessors();
    /** Launch or stall time last recorded by recordStall, in milliseconds, and when. */
    public int stallTime;
    public long stallStamp;
    public String lastMessage;

    // BatteryReceiver's readings
    public long lastEventMillis;
    public int level;
    public int voltage;
    public int temperature;
    public int status;
    public int health;
    public int initialLevel = -1;
    public boolean lowBatteryWarned;

    // OnLineIdleHandler's state
    public Object monitoredTarget;
    public boolean idleReported;
    public boolean idleFlag;
    public boolean usePrimaryThreshold;
    public boolean sendDelayedReport;
    public long idleCheckInterval = 300;
    public long lastIdleTime;
    public long useTime;
    public long firstIdleTime;
    public long maxBlockIdleTime;
    public int idleNotifyCount;
    public int idleCheckCount;
    public long lastTime;
    public long activeTime;

    // frame and layout counters of the current visit
    public int layoutTimes;
    public int layoutCount;
    public int frameDropCount;
    public int frameSkipCount;
    public int frameTimeTotal;
    public int sampleFrameCount;
    public int sampleSkipCount;
    public int frameTimeSum;
    public int frameTimeMax;
    public int frameLost;
    public int frameCountAvg;

    // traffic counters in bytes: the values at the last collectTraffic and at the first (Base)
    public long mobileRxStart;
    public long mobileTxStart;
    public long totalRxStart;
    public long totalTxStart;
    public long mobileRxBase = -1;
    public long mobileTxBase;
    public long totalRxBase;
    public long totalTxBase;

    // resources, sampled by ResourceSampler and collectMemory
    public long threadTimeEnd;
    public int memEnd;
    public int javaEnd;
    public int nativeEnd;
    public int gcCount;
    public int gcCountStart;
    public int blockGcStart;
    public int blockGcEnd;
    public long blockTimeStart;
    public long blockTimeEnd;
    public int ioWaitTotal;
    public long ioWaitAccum;
    public long ioWaitStart;
    public long ioWaitEnd;
    public long ioWaitDelta;
    public long ioWaitSampleStart;
    public long ioWaitSampleEnd;
    public long cpuTime;
    public float pidScore;
    public float sysScore;
    public int pidAvgCpu;
    public int sysAvgCpu;
    public float loadAccum;
    public float loadLast;
    public float[] loadAvgs = new float[3];

    /**
     * Builds the monitor's parts. It runs once its activityMonitor is registered with the
     * Application and a BatteryReceiver for ACTION_BATTERY_CHANGED is registered.
     */
    public BatteryMonitor(Context context) {
        processInfo.mPidStartTime = sdkInt >= 24 ? Process.getStartElapsedRealtime() : SystemClock.elapsedRealtime();
        monitorData = new MonitorData(this);
        activityMonitor = new ActivityLifecycleMonitor(context);
        activityMonitor.monitor = this;
        scrollState = activityMonitor;
        frameMonitor = new FrameMonitor(this);
        frameTracker = frameMonitor;
        activityMonitor.frameMonitor = frameMonitor;
        touchTracker = new SmoothTracker(this);
        frameListener = touchTracker;
        activityMonitor.touchTracker = touchTracker;
        idleHandler = new OnLineIdleHandler(this);
        mainHandler = new MonitorHandler();
        reportHandler = mainHandler;
    }

    /**
     * A class name without its package, as the logs show views.
     */
    public static String formatViewName(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String simplifyName(String name) {
        return formatViewName(name);
    }

    public static String describe(Object target) {
        if (target instanceof Activity) {
            return formatViewName(target.getClass().getName());
        }
        return String.valueOf(target);
    }

    /**
     * A message for the user's log; emit then hands it to the listeners.
     */
    public void report(String message) {
        lastMessage = message;
        if (debugEnabled || logEnabled) {
            Log.e("OnLineMonitor", message);
        }
    }

    /**
     * Hands an event (40 low battery, 41 charging changed, 42 overheat) with the last reported
     * message to every listener.
     */
    public void emit(int event) {
        for (int i = 0; i < listeners.size(); i++) {
            BatteryListener listener = listeners.get(i);
            if (listener != null) {
                listener.onPageEvent(state, activityName, String.valueOf(event), lastMessage, null);
            }
        }
    }

    /**
     * Tells the listeners of a lifecycle step: 1 created, 2 started, 3 resumed, 4 paused, 5
     * stopped, 6 destroyed. The created or resumed activity is the one the idle handler watches.
     */
    public void notifyLifecycle(Activity activity, int step) {
        if (step == 1 || step == 3) {
            monitoredTarget = activity;
            config.mActivity = activity;
        }
        String page = activity.getClass().getName();
        for (int i = 0; i < listeners.size(); i++) {
            BatteryListener listener = listeners.get(i);
            if (listener != null) {
                listener.onPageEvent(state, page, "lifecycle", String.valueOf(step), activityName);
            }
        }
    }

    public void logLifecycle(Activity activity, int step) {
        Log.e("OnLineMonitor", describe(activity) + " lifecycle " + step);
    }

    /**
     * Tells the listeners that the watched activity became idle, with its visit's idle time.
     */
    public void reportIdle(Object target, int type) {
        String page = target == null ? activityName : target.getClass().getName();
        for (int i = 0; i < listeners.size(); i++) {
            BatteryListener listener = listeners.get(i);
            if (listener != null) {
                listener.onPageEvent(state, page, "idle", String.valueOf(useTime - firstIdleTime), String.valueOf(type));
            }
        }
    }

    /**
     * Refreshes the state handed to the listeners: foreground or not, and the activity shown.
     */
    public void refreshState() {
        state.activityName = activityName;
        state.isInBackGround = activityMonitor == null || activityMonitor.startedCount == 0;
    }

    public void setState(int appState) {
        state.appState = appState;
        refreshState();
    }

    public void markState(int markedState) {
        state.markedState = markedState;
    }

    /**
     * Reads the traffic counters: the first call keeps them as the base, every call as the
     * latest values.
     */
    public void collectTraffic() {
        long mobileRx = Math.max(0, TrafficStats.getMobileRxBytes());
        long mobileTx = Math.max(0, TrafficStats.getMobileTxBytes());
        long totalRx = Math.max(0, TrafficStats.getTotalRxBytes());
        long totalTx = Math.max(0, TrafficStats.getTotalTxBytes());
        if (mobileRxBase < 0) {
            mobileRxBase = mobileRx;
            mobileTxBase = mobileTx;
            totalRxBase = totalRx;
            totalTxBase = totalTx;
        }
        mobileRxStart = mobileRx;
        mobileTxStart = mobileTx;
        totalRxStart = totalRx;
        totalTxStart = totalTx;
    }

    /**
     * Memory in megabytes: total PSS, the Java heap in use and the native heap. The first sample
     * of a visit (start false) is also its start value.
     */
    public void collectMemory(boolean end) {
        Runtime runtime = Runtime.getRuntime();
        javaEnd = (int) ((runtime.totalMemory() - runtime.freeMemory()) >> 20);
        nativeEnd = (int) (Debug.getNativeHeapAllocatedSize() >> 20);
        memEnd = (int) (Debug.getPss() >> 10);
        gcCount = Debug.getGlobalGcInvocationCount();
        if (!end && currentActivity != null) {
            currentActivity.memStart = (short) memEnd;
            currentActivity.totalUss = memEnd;
        }
    }

    /**
     * Records a launch or stall of the given length at the given time (milliseconds).
     */
    public void recordStall(long time, long duration) {
        stallStamp = time;
        stallTime = (int) duration;
        if (currentActivity != null) {
            currentActivity.anrTime += (int) duration;
        }
    }

    /**
     * Starts the record of an activity visit at the given time (milliseconds).
     */
    public void recordActivityStart(long time) {
        ActivityInfo info = new ActivityInfo();
        info.activityName = activityName;
        info.stayTime = time;
        info.isColdOpen = activityMonitor != null && activityMonitor.resumed;
        info.isFistTimeOpen = isNewActivity;
        info.threadInterval = threadTimeEnd;
        info.classCount = Debug.getLoadedClassCount();
        currentActivity = info;
        activityInfo = info;
        idleReported = false;
        useTime = 0;
        firstIdleTime = 0;
        maxBlockIdleTime = 0;
        idleNotifyCount = 0;
        gcCountStart = gcCount;
        collectMemory(false);
        if (frameMonitor != null) {
            frameMonitor.currentActivity = info;
        }
    }

    /**
     * A slide's frames were counted in the visit's totals.
     */
    public void updateFrameStat() {
        sampleFrameCount++;
    }

    /**
     * A layout listener for the given start generation; it counts the visit's layouts.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createListener(final int index) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (activityMonitor.predrawIndex == index) {
                    layoutTimes++;
                    layoutCount++;
                }
            }
        };
    }

    /**
     * Saves the records kept since the last flush.
     */
    public void flushPending() {
        if (monitorData != null) {
            monitorData.saveRecord();
        }
        pendingCount = 0;
    }

    public void releaseResources() {
        if (monitorData != null) {
            monitorData.statsList.clear();
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (monitoredTarget == activity) {
            monitoredTarget = null;
        }
        if (config.mActivity == activity) {
            config.mActivity = null;
        }
        if (monitorData != null) {
            monitorData.activityStatsMap.remove(activity);
        }
    }


    /**
     * The device's performance score, from 0 up; PerfEventReporter.toScoreLevel turns it into a
     * level.
     */
    public static class PerformanceInfo {
        public int deviceScore;
    }

    public static class DeviceState {
        public boolean isEmulator;
        public int screenWidth;
        public int screenHeght;
        public float density;
    }

    /**
     * A named metric's aggregate, as passed to onMetricsMap.
     */
    public static class MetricStat {
    }

    /**
     * One recorded event, as passed to onEventList.
     */
    public static class EventEntry {
    }
}
