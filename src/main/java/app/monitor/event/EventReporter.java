package app.monitor.event;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.monitor.register.EventManager;

/**
 * Collects monitor events until flush: counter values are summed per module, monitor point and
 * arg; alarms count successes and failures; stat values go to the StatAggregator of their
 * registered monitor point. flush sends one analytics hit per entry and starts over.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public final Map<String, double[]> counters = new HashMap<>();
    public final Map<String, int[]> alarms = new HashMap<>();
    public final EventManager statEvents = new EventManager();

    public static EventReporter getInstance() {
        return instance;
    }

    public synchronized void commit(int eventId, String module, String monitorPoint, String arg, double value) {
        String key = eventId + "\u0001" + module + "\u0001" + monitorPoint + "\u0001" + (arg != null ? arg : "");
        double[] sum = counters.get(key);
        if (sum == null) {
            sum = new double[2];
            counters.put(key, sum);
        }
        sum[0] += 1;
        sum[1] += value;
    }

    public synchronized void commitAlarm(String module, String monitorPoint, String arg, boolean success, String errorCode) {
        String key = module + "\u0001" + monitorPoint + "\u0001" + (arg != null ? arg : "") + "\u0001"
                + (success ? "" : errorCode != null ? errorCode : "");
        int[] count = alarms.get(key);
        if (count == null) {
            count = new int[2];
            alarms.put(key, count);
        }
        count[success ? 0 : 1]++;
    }

    /** Dropped (false) when the monitor point has no register. */
    public synchronized boolean commitStat(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
        EventBase event = statEvents.obtainEvent(EventType.STAT.getEventId(), module, monitorPoint, null, StatAggregator.class);
        if (!(event instanceof StatAggregator)) {
            return false;
        }
        ((StatAggregator) event).add(dimensions, measures);
        return true;
    }

    public synchronized void flush() {
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map.Entry<String, double[]> e : counters.entrySet()) {
            String[] k = e.getKey().split("\u0001", -1);
            Map<String, String> hit = hit(k[0], k[1], k[2], k[3]);
            hit.put("count", String.valueOf((long) e.getValue()[0]));
            hit.put("value", String.valueOf(e.getValue()[1]));
            hits.add(hit);
        }
        for (Map.Entry<String, int[]> e : alarms.entrySet()) {
            String[] k = e.getKey().split("\u0001", -1);
            Map<String, String> hit = hit(String.valueOf(EventType.ALARM.getEventId()), k[0], k[1], k[2]);
            hit.put("success_count", String.valueOf(e.getValue()[0]));
            hit.put("fail_count", String.valueOf(e.getValue()[1]));
            if (!k[3].isEmpty()) {
                hit.put("error_code", k[3]);
            }
            hits.add(hit);
        }
        for (Iterator<EventBase> it = statEvents.events.values().iterator(); it.hasNext(); ) {
            EventBase event = it.next();
            Map<String, String> hit = hit(String.valueOf(EventType.STAT.getEventId()), event.module, event.monitorPoint, event.arg);
            hit.put("data", event.toPayload().toJSONString());
            hits.add(hit);
        }
        counters.clear();
        alarms.clear();
        statEvents.clean();
        for (Map<String, String> hit : hits) {
            UTAnalytics.getInstance().getDefaultTracker().send(hit);
        }
    }

    public synchronized void clear() {
        counters.clear();
        alarms.clear();
        statEvents.clean();
    }

    private static Map<String, String> hit(String eventId, String module, String monitorPoint, String arg) {
        Map<String, String> hit = new HashMap<>();
        hit.put("ev_ct", "appmonitor");
        hit.put("event_id", eventId);
        hit.put("module", module);
        hit.put("monitor_point", monitorPoint);
        if (arg != null && !arg.isEmpty()) {
            hit.put("arg", arg);
        }
        return hit;
    }
}
