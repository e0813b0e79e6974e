package app.monitor.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.monitor.event.EventType;

/** The monitor's configuration per event type; a STAT entry is there from the start. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public final Map<EventType, ConfigItem> eventConfigs = new ConcurrentHashMap<>();

    private ConfigManager() {
        eventConfigs.put(EventType.STAT, new StatConfig());
    }

    public static ConfigManager getInstance() {
        return instance;
    }
}
