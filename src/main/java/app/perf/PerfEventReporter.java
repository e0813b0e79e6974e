/*
 * Reports performance events (ANR, activity leak, blocking close) to the analytics pipeline. Each
 * report fills a Builder map with "ev_ct"=perf and an action-specific "ev_ac". It then records one
 * sample through the shared DataWings instance under event id 65500, tagged lt=ut.
 */
package app.perf;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import app.battery.BatteryListener;
import app.battery.BatteryMonitor;
import app.battery.CustomRecord;
import app.battery.MetricEntry;
import com.uc.datawings.DataWings.Builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerfEventReporter implements BatteryListener {
    public static boolean debugEnabled = false;
    public boolean reported = false;

    /**
     * The four battery-monitor callbacks have empty bodies, so this listener emits events only
     * through its explicit report methods.
     */
    @Override
    public void onMetricsMap(BatteryMonitor.MonitorState monitorState, Map<String, MetricEntry> metrics, Map<String, Integer> counts, Map<String, BatteryMonitor.MetricStat> stats) {

    }

    @Override
    public void onEventList(BatteryMonitor.MonitorState monitorState, List<BatteryMonitor.EventEntry> events, boolean flag, String text, long value) {

    }

    @Override
    public void onPageEvent(BatteryMonitor.MonitorState monitorState, String page, String event, String detail, String extra) {

    }

    @Override
    public void onCustomEvent(BatteryMonitor.MonitorState monitorState, CustomRecord record) {

    }

    /**
     * Takes the stack of the thread whose id is 1, joins at most its first ten frames with ";",
     * and stops at that entry; all other threads are ignored.
     */
    public void reportAnr(BatteryMonitor.MonitorState monitorState, String activityName, Map<Thread, StackTraceElement[]> map) {
        // Builder is used as a HashMap here and later passed to build() as the event's extra
        // fields.
        HashMap<String, String> logmap = new Builder();
        logmap.put("ev_ct", "perf");
        logmap.put("ev_ac", "anr");
        try {
            StringBuilder sb = new StringBuilder(500);
            for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }

                Thread thread = entry.getKey();
                StackTraceElement[] stack = entry.getValue();
                if (thread == null || thread.getId() != 1L) {
                    continue;
                }

                if (stack != null) {
                    for (int i = 0; i < stack.length && i < 10; ++i) {
                        sb.append(stack[i].toString());
                        sb.append(";");
                    }
                }

                break;
            }

            // Nothing is sent when no thread with id 1 was present or its stack was null or empty.
            if (0 == sb.length()) {
                return;
            }

            logmap.put("DeviceScore", String.valueOf(toScoreLevel(monitorState.performanceInfo.deviceScore)));
            logmap.put("stack", sb.toString());
            logmap.put("activityname", activityName);

            // Emulator reports are dropped only after the map is filled, so the score lookup above
            // still runs for them.
            if (monitorState.deviceInfo.isEmulator) {
                return;
            }

            DataWings dataWings = DataWings.getInstance(UTAnalytics.getDataWingsInstanceName());
            // The first argument evaluates to 3,600,000, i.e. one hour in milliseconds; the sample
            // is named "value" with amount 1 and count 1.
            dataWings.record(1 * 1 * 60 * 60 * 1000, new DataWings.Sample("value", 1L, 1),
                    new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), String.valueOf(65500)).build(logmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike reportAnr, there is no try block and no emulator check; the sample "leakSize" carries
     * the allocation size.
     */
    public void reportLeak(String activityName, long allocationSize, String leakTrace) {
        HashMap<String, String> logmap = new Builder();
        logmap.put("ev_ct", "perf");
        logmap.put("ev_ac", "activity_leak");
        logmap.put("activityName", activityName);
        logmap.put("chain", leakTrace);
        DataWings dataWings = DataWings.getInstance(UTAnalytics.getDataWingsInstanceName());
        dataWings.record(1 * 1 * 60 * 60 * 1000, new DataWings.Sample("leakSize", allocationSize, 1),
                new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), String.valueOf(65500)).build(logmap));
    }

    /**
     * The blocking duration in milliseconds becomes the sample value, and the numeric type is sent
     * as a string beside its text form.
     */
    public void reportBlockClose(BatteryMonitor.MonitorState monitorState, int type, String typeString, String activityName, String threadName, String stacks, int durationMs) {
        HashMap<String, String> logmap = new Builder();
        logmap.put("ev_ct", "perf");
        logmap.put("ev_ac", "block_close_guard");
        logmap.put("typeString", typeString);
        logmap.put("activityName", activityName);
        logmap.put("threadName", threadName);
        logmap.put("stacks", stacks);
        logmap.put("type", String.valueOf(type));
        DataWings dataWings = DataWings.getInstance(UTAnalytics.getDataWingsInstanceName());
        dataWings.record(1 * 1 * 60 * 60 * 1000, new DataWings.Sample("value", durationMs, 1),
                new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), String.valueOf(65500)).build(logmap));
    }

    /**
     * Maps a device score to a level: 90+ is 1, 85–89 is 2, 75–84 is 3, 60–74 is 4, 50–59 is 5,
     * 40–49 is 6, and below 40 is -1. For example, 87 gives 2 and 62 gives 4.
     */
    public final int toScoreLevel(int score) {
        if (score >= 90) {
            return 1;
        } else if (score >= 85) {
            return 2;
        } else if (score >= 75) {
            return 3;
        } else if (score >= 60) {
            return 4;
        } else if (score >= 50) {
            return 5;
        } else if (score >= 40) {
            return 6;
        } else {
            return -1;
        }
    }
}
