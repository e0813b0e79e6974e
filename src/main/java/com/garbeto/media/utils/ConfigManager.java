/*
 * A process-wide string map reached through getInstance; ConcurrentHashMap lets any thread put and
 * get without locking.
 */
package com.garbeto.media.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory settings shared by the engine's parts (for example "audio-mixed").
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null values, so putting null removes the key, and get then
        // returns null just as for a key never set.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getValue(String key) {
        return get(key);
    }

    public void clear() {
        values.clear();
    }
}
