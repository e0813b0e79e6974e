/*
 * Keeps the push channels' settings and files directory in static state. getSettingsStore caches
 * one PushSettingsModel per store name, built on the application context when there is one. The
 * put and get helpers all read or write the SharedPreferences of the "push_channel_setting_model"
 * store, and they write with apply(). init() must run after filesDir is set: it copies filesDir
 * into baseDir and marks the channels enabled only when that value is non-null. prepareBaseDir
 * then creates the directory tree.
 */
package support.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import push.channel.base.storage.PushSettingsModel;
import push.channel.base.storage.SettingsStore;

/**
 * Settings and files of the push channels: named preference stores, the channel settings under
 * "push_channel_setting_model", and the files directory (baseDir) set up by init().
 */
public class AppMonitor {
    public static String filesDir;
    public static String baseDir;
    private static boolean enabled;
    /**
     * Stores keyed by name, guarded by the class lock of the synchronized getSettingsStore, so
     * repeated calls with one name return the same instance.
     */
    private static final Map<String, SettingsStore> STORES = new HashMap<>();

    public static synchronized SettingsStore getSettingsStore(Context context, String name) {
        SettingsStore store = STORES.get(name);
        if (store == null) {
            store = new PushSettingsModel(context.getApplicationContext() != null ? context.getApplicationContext() : context, name);
            STORES.put(name, store);
        }
        return store;
    }

    private static SharedPreferences settings(Context context) {
        // The cast holds because getSettingsStore builds a PushSettingsModel for every name.
        return ((PushSettingsModel) getSettingsStore(context, "push_channel_setting_model")).preferences;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        settings(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        settings(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A key never written reads as 0.
        return settings(context).getLong(key, 0L);
    }

    public static long getLongSetting(Context context, String key) {
        return getLong(context, key);
    }

    public static void putLongSetting(Context context, String key, long value) {
        putLong(context, key, value);
    }

    /**
     * Takes filesDir as the base directory; the channels count as enabled once it is known.
     */
    public static void init() {
        baseDir = filesDir;
        enabled = baseDir != null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void prepareBaseDir() {
        if (baseDir != null) {
            new File(baseDir).mkdirs();
        }
    }

    public static String getProcessName() {
        return app.packages.CommonUtils.getProcessName();
    }
}
