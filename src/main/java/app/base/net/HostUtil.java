/*
 * Parses URL strings with android.net.Uri and answers questions about scheme, host and query; a
 * null or empty string gives null or false.
 */
package app.base.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads the scheme, host and query parameters of a URL string.
 */
public class HostUtil {
    public static Uri parse(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public static String getHost(String url) {
        Uri uri = parse(url);
        return uri == null ? null : uri.getHost();
    }

    public static boolean isHttpUrl(String url) {
        Uri uri = parse(url);
        return uri != null && "http".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpsUrl(String url) {
        Uri uri = parse(url);
        return uri != null && "https".equalsIgnoreCase(uri.getScheme());
    }

    public static String getQueryParam(String url, String key) {
        Uri uri = parse(url);
        // Opaque URIs such as "mailto:x?y=1" are excluded because Uri throws
        // UnsupportedOperationException from their query methods.
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    public static boolean hasQueryParam(String url, String key) {
        Uri uri = parse(url);
        return uri != null && !uri.isOpaque() && uri.getQueryParameterNames().contains(key);
    }
}
