/*
 * Reads and writes the push module's state in two preference files. An instance, shared through
 * Holder and Settings, wraps "push_settings" for the settings checks, while the static helpers all
 * work on "push_msg_state". Id lists are stored as one "|"-joined string capped at MAX_LIST_SIZE,
 * and maps are stored as a JSON object with string values. Show counts carry a local day stamp, so
 * a count from another day reads as zero. A message's cached notification id is read from a file
 * in a given directory.
 */
package push.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Push state kept in the app's preferences: the "|"-separated id lists (recent, past, ignored,
 * will-open), show counts and times, the per-type quota and score maps; and, behind
 * Holder/Settings, the one settings object (should_show_notif, msg_limit, vibrate_interval,
 * notif_icon_net, push_show_fw_switch, push_show_in_bg_switch, check_retry_interval,
 * poll_msg_interval, push_ntf_limit).
 */
public class PushPrefs {
    /** The longest an id list grows; older ids drop off the front. */
    public static final int MAX_LIST_SIZE = 50;

    /**
     * Opened in private mode. preferences is the same object under a second name, and values
     * writes through it.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final Values values;

    public PushPrefs(Context context) {
        this.prefs = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
        this.preferences = prefs;
        this.values = new Values(prefs);
    }

    public static class Holder {
        /**
         * Created when Holder is first loaded, which also happens on first use of Settings, so
         * both hand out one instance.
         */
        public static final PushPrefs mInstance = new PushPrefs(app.packages.CommonUtils.get());
    }

    public static class Settings {
        public static final PushPrefs mInstance = Holder.mInstance;
    }

    /** Writes each value at once. */
    public static class Values {
        private final SharedPreferences prefs;

        Values(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void putBoolean(String key, boolean value) {
            // Each put is its own edit and apply: memory holds the value at once, the disk write
            // follows in the background, and several puts are not committed together.
            prefs.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public void putLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }
    }

    /** True when today's shows reached a positive msg_limit. */
    public boolean isOverShowLimit(Context context) {
        // A limit of 0 (the default) or below turns the limit off. With msg_limit 3, the third
        // show of the day makes this true.
        int limit = prefs.getInt("msg_limit", 0);
        return limit > 0 && getShowCount(context) >= limit;
    }

    /** True when push is switched off in the app or notifications are off for the app. */
    public boolean isNotificationBlocked(Context context) {
        // The in-app switch defaults to on, so a missing key does not block.
        if (!prefs.getBoolean("should_show_notif", true)) {
            return true;
        }
        // areNotificationsEnabled needs API 24. Below that only the in-app switch counts, and a
        // missing NotificationManager also counts as not blocked.
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager != null && !manager.areNotificationsEnabled();
        }
        return false;
    }

    public static SharedPreferences getKeyValueStore(Context context) {
        // Every static helper below works on this file, not on the instance's push_settings file.
        return context.getSharedPreferences("push_msg_state", Context.MODE_PRIVATE);
    }

    public static void ensureInit(Context context) {
        // Only opens the store so that it loads early; nothing is written.
        getKeyValueStore(context);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, which the list, map and number readers all
        // treat as empty.
        return getKeyValueStore(context).getString(key, "");
    }

    public static String getPrefString(Context context, String key) {
        return getString(context, key);
    }

    public static void setPrefString(Context context, String key, String value) {
        getKeyValueStore(context).edit().putString(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getKeyValueStore(context).edit().putInt(key, value).apply();
    }

    private static long getLongString(Context context, String key) {
        String value = getString(context, key);
        // Times are stored as decimal strings (see recordArrival), so a missing value and an
        // unparsable one both become -1.
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The time of the last show, -1 when nothing was shown yet. */
    public static long getLastShowTime(Context context) {
        return getLongString(context, "last_show_time");
    }

    /** The time of the last sound or vibration, -1 when there was none. */
    public static long getLastVibrateTime(Context context) {
        return getLongString(context, "last_vibrate_time");
    }

    public static ArrayList<String> readStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        // split takes a regex, so the bar is escaped. Empty pieces are skipped, so "" gives an
        // empty list and "a||b" gives [a, b].
        for (String id : getString(context, key).split("\\|")) {
            if (!id.isEmpty()) {
                list.add(id);
            }
        }
        return list;
    }

    /** Adds the id at the end of the list (once), keeping the newest MAX_LIST_SIZE ids. */
    public static void appendToList(Context context, String key, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ArrayList<String> list = readStringList(context, key);
        // A duplicate stays where it is instead of moving to the end.
        if (list.contains(id)) {
            return;
        }
        list.add(id);
        // With 50 ids stored, adding a 51st removes the first and oldest one.
        while (list.size() > MAX_LIST_SIZE) {
            list.remove(0);
        }
        setPrefString(context, key, TextUtils.join("|", list));
    }

    private static void removeFromList(Context context, String key, String id) {
        ArrayList<String> list = readStringList(context, key);
        // Only the first equal id is removed, and nothing is written when the id is absent.
        if (list.remove(id)) {
            setPrefString(context, key, TextUtils.join("|", list));
        }
    }

    /** Messages are deduplicated per channel. */
    public static String getRecentKey(PushMessage message) {
        // A null channel maps to "", so those messages share the list "recent_msgs_".
        return message.mPushChannel == null ? "" : message.mPushChannel;
    }

    /** Records an id in the list of its key and in the shared recent list. */
    public static void addRecentMsg(Context context, String id, String key) {
        // The id goes both into the per-channel list and into the shared list, and each list is
        // capped on its own.
        appendToList(context, "recent_msgs_" + key, id);
        appendToList(context, "recent_msgs", id);
    }

    public static List<String> getPastMsgs(Context context, String key) {
        return readStringList(context, key);
    }

    public static void addPastMsg(Context context, String key, String id) {
        appendToList(context, key, id);
    }

    public static void recordArrival(Context context) {
        setPrefString(context, "last_arrive_time", String.valueOf(System.currentTimeMillis()));
    }

    public static void setLastArriveCount(Context context, int count) {
        setPrefString(context, "last_arrive_count", String.valueOf(count));
    }

    /** The last event of an item (1 arrived, 2 shown, 3 clicked, 4 deleted, 5 overdue). */
    public static void recordItemEvent(Context context, String itemId, int event) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        HashMap<String, Object> events = getTypeMap(context, "item_events");
        // Removing before putting moves a known item to the end, so the map runs from least to
        // most recently updated.
        events.remove(itemId);
        events.put(itemId, String.valueOf(event));
        Iterator<String> it = events.keySet().iterator();
        // Trims from the front, dropping the items updated longest ago until MAX_LIST_SIZE remain.
        while (events.size() > MAX_LIST_SIZE && it.hasNext()) {
            it.next();
            it.remove();
        }
        saveMap(context, "item_events", events);
    }

    public static HashMap<String, Object> getTypeMap(Context context, String key) {
        // A LinkedHashMap keeps the order in which the keys are read, which the trimming in
        // recordItemEvent relies on.
        HashMap<String, Object> map = new java.util.LinkedHashMap<>();
        String json = getString(context, key);
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // Every value comes back as a string, whatever type was stored.
                map.put(k, obj.optString(k));
            }
        } catch (JSONException e) {
            // On malformed JSON the trace is printed and whatever was read so far is returned.
            e.printStackTrace();
        }
        return map;
    }

    public static HashMap<String, Object> getTypeScores(Context context, String key) {
        return getTypeMap(context, key);
    }

    /** Saves the first map of the list (values as strings). */
    public static void saveTypeMap(Context context, String key, List<Map<String, Object>> maps) {
        // Only the first map is saved and the rest are ignored. A null or empty list stores an
        // empty object.
        saveMap(context, key, maps == null || maps.isEmpty() ? new HashMap<String, Object>() : maps.get(0));
    }

    private static void saveMap(Context context, String key, Map<String, Object> map) {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Values are stored as strings, so a null value becomes "null".
                obj.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrefString(context, key, obj.toString());
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Uses local time, so the day changes at local midnight, and the year part keeps the same
        // day number in different years apart.
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    /** Shows counted today. */
    public static int getShowCount(Context context) {
        SharedPreferences store = getKeyValueStore(context);
        // A count stamped with another day reads as 0 without being cleared.
        return today().equals(store.getString("show_count_day", "")) ? store.getInt("show_count", 0) : 0;
    }

    public static void setShowCount(Context context, int count) {
        // Writes the day stamp and the count in one edit so that they stay matched.
        getKeyValueStore(context).edit().putString("show_count_day", today()).putInt("show_count", count).apply();
    }

    /** Starts the count again when the stored count is of another day. */
    public static void clearShowCount(Context context) {
        SharedPreferences store = getKeyValueStore(context);
        // Writes only when the stamp is stale, so repeated calls within one day keep that day's
        // count.
        if (!today().equals(store.getString("show_count_day", ""))) {
            store.edit().putString("show_count_day", today()).putInt("show_count", 0).apply();
        }
    }

    /** Map of notification id to message id of the shown messages that may open again. */
    public static Map<String, Object> getWillOpenMap(Context context) {
        return getTypeMap(context, "will_open_map");
    }

    public static void saveWillOpen(Context context, String msgId, String notificationId, boolean add) {
        HashMap<String, Object> map = getTypeMap(context, "will_open_map");
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            // Drops every entry that points at msgId, so after the save the message appears under
            // at most the one new notification id.
            if (String.valueOf(it.next().getValue()).equals(msgId)) {
                it.remove();
            }
        }
        if (add) {
            // Putting a notification id that already exists replaces the message it pointed to.
            map.put(notificationId, msgId);
        }
        saveMap(context, "will_open_map", map);
    }

    public static void setWillOpenFlag(Context context, String msgId, boolean willOpen) {
        if (willOpen) {
            appendToList(context, "will_open_msgs", msgId);
        } else {
            removeFromList(context, "will_open_msgs", msgId);
        }
    }

    public static String getCacheDir(Context context) {
        // Returns the path only; the directory is not created here.
        return new File(context.getCacheDir(), "push").getAbsolutePath();
    }

    /** The notification id cached for a message id in the cache dir, or null. */
    public static String getIdCache(String dir, String key) {
        if (dir == null || TextUtils.isEmpty(key)) {
            return null;
        }
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            // Decodes as UTF-8 the bytes that one read call returned, then trims whitespace.
            // Math.max keeps a -1 from read from turning into a negative length.
            return new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
