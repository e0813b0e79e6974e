/*
 * Inserts a query into a URL before its fragment; an empty URL or query leaves the URL as given.
 */
package app.common.url;

import android.text.TextUtils;

/**
 * Adds a query string ("a=1&b=2", or "&a=1") to a URL, before its fragment.
 */
public class UrlUtils {
    public static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(query)) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        if (query.startsWith("&")) {
            query = query.substring(1);
        }
        // Example: "p?x=1#f" with "&b=2" becomes "p?x=1&b=2#f"; a URL ending in ? or & takes no
        // separator.
        String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + separator + query + fragment;
    }
}
