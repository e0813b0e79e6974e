package app.analytics.ipc.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Upload settings of the analytics service by key (e.g. "fu", "bu": intervals in seconds). */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public final Map<String, String> values = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** 0 when the key is unset or not a number. */
    public int getInt(String key) {
        try {
            String value = values.get(key);
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
