package app.request.cache;

import app.cache.ResponseCache;

import java.util.Map;

/**
 * Runs a request past the response cache before it is sent.
 */
public class CacheHelper {

    public static void update(String url, Map<String, String> headers) {
        ResponseCache.findMatch(url, headers);
    }
}
