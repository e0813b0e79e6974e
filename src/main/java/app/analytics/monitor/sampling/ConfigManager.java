package app.analytics.monitor.sampling;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.monitor.event.EventType;

/**
 * Sampling of monitor events: a rate per event type out of 10000 (all kept by default); an event
 * of a module and monitor point is kept when its draw falls under the rate.
 */
public class ConfigManager {
    public static final int FULL = 10000;
    private static final ConfigManager instance = new ConfigManager();

    public final Map<EventType, Integer> samplings = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setSampling(int sampling) {
        for (EventType type : EventType.values()) {
            samplings.put(type, sampling);
        }
    }

    public void setEventSampling(EventType type, int sampling) {
        if (type != null) {
            samplings.put(type, sampling);
        }
    }

    public boolean isSampled(EventType type, String module, String monitorPoint) {
        Integer sampling = samplings.get(type);
        int rate = sampling != null ? sampling : FULL;
        return rate >= FULL || (rate > 0 && random.nextInt(FULL) < rate);
    }

    /** Alarms are sampled like the other types; the success flag and args do not change it. */
    public boolean isAlarmSampled(String module, String monitorPoint, Boolean success, Map<String, String> args) {
        return isSampled(EventType.ALARM, module, monitorPoint);
    }
}
