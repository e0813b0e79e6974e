package com.taobao.accs.utl;

import android.util.Log;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The SDK's logger: a message and its key/value pairs go to the Android log.
 */
public class ALog {
    public static boolean isUseTlog = true;

    public enum Level { V, D, I, W, E }

    public static void setUseTlog(boolean useTlog) {
        isUseTlog = useTlog;
    }

    public static boolean isPrintLog(Level level) {
        return true;
    }

    public static void i(String tag, String msg, Object... kv) {
        Log.i(tag, join(msg, kv));
    }

    public static void d(String tag, String msg, Object... kv) {
        Log.d(tag, join(msg, kv));
    }

    public static void e(String tag, String msg, Object... kv) {
        Log.e(tag, join(msg, kv));
    }

    public static void e(String tag, String msg, Throwable t, Object... kv) {
        Log.e(tag, join(msg, kv), t);
    }

    private static String join(String msg, Object[] kv) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (int i = 0; kv != null && i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append('=').append(kv[i + 1]);
        }
        return sb.toString();
    }
}
