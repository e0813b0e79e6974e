package app.battery;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The records the monitor keeps while monitorEnabled is set: each activity visit, and the
 * launches.
 */
public class MonitorData {
    /** Milliseconds after an idle report before the next state refresh. */
    public static long REPORT_DELAY = 3000;
    public static boolean traceEnabled;
    /** Class names of the activities to trace. */
    public static String traceActivities;
    /** Collects garbage and memory before each visit's record is filled. */
    public static boolean dumpEnabled;

    public final BatteryMonitor monitor;
    /** A static int field of Thread read at the launch's start and end (pidStats[1] and [2]). */
    public Field threadStartField;
    public int[] pidStats = new int[3];
    public WeakHashMap<Activity, BatteryMonitor.ActivityInfo> activityStatsMap = new WeakHashMap<>();
    public ArrayList<BatteryMonitor.ActivityInfo> statsList = new ArrayList<>();
    /** Launch times in milliseconds, as saveRecord took them. */
    public ArrayList<Integer> launchTimes = new ArrayList<>();
    /** The last activity destroyed. */
    public String pidName;

    public MonitorData(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Keeps the launch time the monitor recorded last.
     */
    public void saveRecord() {
        launchTimes.add(monitor.stallTime);
    }

    /**
     * One drag or click as ActivityLifecycleMonitor measured it.
     */
    public static class DragStat {
        public int index;
        public short eventCount;
        public short eventUseTime;
        public short drawCount;
        public int layoutTimes;
        public short eventMaxDelaytime;
        public short maxSMInterval;
        public short usetime;
        public short sm;
        public short badSmCount;
        public short totalSmCount;
        public short totalBadSmTime;
        public String viewName;
    }

    /**
     * One fling or slide as SmoothTracker measured it.
     */
    public static class DragSample extends DragStat {
        public int eventRate;
    }
}
