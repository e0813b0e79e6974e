package app.battery;

import java.util.TimerTask;

/**
 * The monitor's settings, and the state of the launch timing that ActivityLifecycleMonitor keeps
 * across activities.
 */
public class MonitorConfig {
    /** The activities of a launch, in the order they are created, and which of them matched. */
    public static String[] activityNames = new String[0];
    public static int activityCount = 0;
    public static boolean[] activityMatched = new boolean[0];
    public static boolean allMatched;
    /** Creation time of the launch's first activity; below 0 while no launch was timed. */
    public static long appStartTime = -1;
    /** When the app's process was asked to start, in nanoTime milliseconds. */
    public static long lastStartTime;
    public static boolean isColdStart;
    public static String coldStartFlag = "1";
    public static TimerTask pendingTask;
    public static boolean pendingStop;
    /** Visits of one activity after which its records are flagged statisticsDiscard. */
    public static int maxVisitCount = 10;
    public static int maxLowFpsVisitCount = 5;
    public static int threadPoolQueueThreshold = 20;
    /** Milliseconds after the last stop before the background message 8. */
    public static long stopDelay = 3000;
    /** Width in milliseconds of each bad-frame bucket, and their number. */
    public static int frameIntervalStep = 16;
    public static int badStepBuckets = 20;

    /** Milliseconds taken off the idle times when the watched activity became idle. */
    public long thresholdA = 200;
    public long thresholdB = 500;
    /** The activity the idle handler reports. */
    public Object mActivity;

    /**
     * A launch went through the list with a gap: the matches are cleared for the next launch.
     */
    public static void checkActivities() {
        allMatched = false;
        for (int i = 0; i < activityMatched.length; i++) {
            activityMatched[i] = false;
        }
    }
}
