/*
 * Defines the four callbacks through which the battery monitor hands out its reports. Each one
 * receives the monitor's current state together with one kind of payload: a metric map, an event
 * list, a page event or a custom record.
 */
package app.battery;

import java.util.List;
import java.util.Map;

/**
 * Receives the monitor's reports; PerfEventReporter implements every callback as a no-op.
 */
public interface BatteryListener {
    void onMetricsMap(BatteryMonitor.MonitorState monitorState, Map<String, MetricEntry> metrics, Map<String, Integer> counts, Map<String, BatteryMonitor.MetricStat> stats);

    void onEventList(BatteryMonitor.MonitorState monitorState, List<BatteryMonitor.EventEntry> events, boolean flag, String text, long value);

    void onPageEvent(BatteryMonitor.MonitorState monitorState, String page, String event, String detail, String extra);

    void onCustomEvent(BatteryMonitor.MonitorState monitorState, CustomRecord record);
}
