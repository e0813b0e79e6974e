/*
 * Logs Class.method of whoever called d, under the analytics tag.
 */
package app.analytics.ipc.util;

import android.util.Log;

/** Traces which method of the analytics service ran. */
public final class Logger {
    public static void d() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The fourth frame is taken as the caller; shorter stacks log an empty line.
        StackTraceElement caller = stack.length > 3 ? stack[3] : null;
        Log.d(app.analytics.ipc.log.Logger.TAG, caller != null ? caller.getClassName() + "." + caller.getMethodName() : "");
    }
}
