/*
 * Holds process-wide cache switches and a host-to-path whitelist, and answers whether a request
 * URL falls inside that whitelist. The whitelist map is replaced as a whole through a volatile
 * field, and lookups read it without modifying it. Its list of prefixes for a host either names
 * specific paths or is the shared allPaths sentinel, which covers the whole host. init reads a
 * stored flag from the app's default shared preferences.
 */
package app.cache.policy;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.RequestUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CachePolicy {
    private static final String KEY_CACHE_FLAG = "Cache.Flag";

    /**
     * Value returned by the preferences lookup when no flag has been stored yet.
     */
    private static final int FLAG_CACHE_DEFAULT = 0;

    public static volatile boolean cacheEnabled = true;
    public static volatile boolean cacheWriteEnabled = true;
    public static volatile boolean cacheReadEnabled = true;
    public static volatile boolean cacheUpdateEnabled = true;
    public static volatile boolean cacheInitialized = false;
    public static volatile boolean cacheLoaded = false;
    // Whitelist: host -> path prefixes; a host mapped to allPaths is whitelisted as a whole
    public static final List<String> allPaths = new ArrayList<>();
    public static volatile ConcurrentHashMap<String, List<String>> hostPaths;

    public static boolean isWhitelisted(RequestUrl request) {
        if (request == null) {
            return false;
        }
        // Copying the volatile field once means a concurrent replacement of the map cannot change
        // which map this call checks between the null test and the lookup.
        ConcurrentHashMap<String, List<String>> map = hostPaths;
        if (map == null) {
            return false;
        } else {
            List<String> paths = map.get(request.host);
            if (paths == null) {
                return false;
            }
            // This is an identity check, not equals: only the shared allPaths list marks a whole
            // host, so an empty list built elsewhere loops zero times and returns false.
            if (paths == allPaths) {
                return true;
            }
            // Plain prefix test: with the prefix "/api", both "/api/v1" and "/apiary" match.
            for (String p : paths) {
                if (request.path.startsWith(p)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void init() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app.packages.CommonUtils.get());
        sp.getLong(KEY_CACHE_FLAG, FLAG_CACHE_DEFAULT);
    }
}
