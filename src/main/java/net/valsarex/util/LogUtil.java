/*
 * Formats a message with its sequence id and key-value pairs, then writes it through
 * android.util.Log. A message is written only when its level reaches logLevel.
 */
package net.valsarex.util;

import android.util.Log;

/**
 * Logs a message with its request or session sequence and key-value pairs:
 * "[seq]message key:value key:value".
 */
public class LogUtil {
    /** The lowest android.util.Log level that is written. */
    public static int logLevel = Log.INFO;

    /**
     * The Log constants rise from DEBUG (3) through INFO (4) to ERROR (6). With the default INFO
     * level, log() writes nothing while info() and error() do.
     */
    public static boolean isLoggable(int level) {
        return level >= logLevel;
    }

    public static String format(String msg, String seq, Object... pairs) {
        StringBuilder builder = new StringBuilder();
        if (seq != null) {
            builder.append('[').append(seq).append(']');
        }
        if (msg != null) {
            builder.append(msg);
        }
        if (pairs != null) {
            // Walks the pairs two at a time, so an odd last key is dropped. For example,
            // format("open", "net.7", "host", "a", "port") gives "[net.7]open host:a".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                builder.append(' ').append(pairs[i]).append(':').append(pairs[i + 1]);
            }
        }
        return builder.toString();
    }

    public static void log(String tag, String msg, String seq, Object... pairs) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, format(msg, seq, pairs));
        }
    }

    public static void info(String tag, String msg, String seq, Object... pairs) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, format(msg, seq, pairs));
        }
    }

    public static void error(String tag, String msg, String seq, Object... pairs) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, format(msg, seq, pairs));
        }
    }

    public static void error(String tag, String msg, String seq, Throwable e, Object... pairs) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, format(msg, seq, pairs), e);
        }
    }
}
