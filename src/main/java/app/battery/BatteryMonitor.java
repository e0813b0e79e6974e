package app.battery;

/**
 * The part of the battery and performance monitor that its listeners see: the state handed to
 * each BatteryListener callback and the entries it reports. The monitor loop itself
 * (ActivityLifecycleMonitor, SmoothTracker) is not started by anything in the app.
 */
public class BatteryMonitor {

    /**
     * The device as the monitor judged it when a callback was made.
     */
    public static class MonitorState {
        public PerformanceInfo performanceInfo;
        public DeviceState deviceInfo;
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
