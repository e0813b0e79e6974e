package app.analytics.ipc.log;

import android.util.Log;

import java.util.Arrays;

/** Log output of the analytics service: a message and key/value pairs on one line. */
public final class Logger {
    public static final String TAG = "Analytics";

    public static void d(String message, Object... kvs) {
        Log.d(TAG, line(message, kvs));
    }

    public static void w(String message, Object... kvs) {
        Log.w(TAG, line(message, kvs));
    }

    public static void e(String message, Throwable e, Object... kvs) {
        Log.e(TAG, line(message, kvs), e);
    }

    private static String line(String message, Object... kvs) {
        return (message != null ? message : "") + (kvs != null && kvs.length > 0 ? " " + Arrays.toString(kvs) : "");
    }
}
