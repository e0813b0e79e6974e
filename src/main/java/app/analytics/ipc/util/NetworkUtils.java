package app.analytics.ipc.util;

import android.content.Context;

import app.attr.AccountHelper;

/** Network state as the analytics service reads it. */
public final class NetworkUtils {
    /** False without a context or an active connected network. */
    public static boolean isConnected(Context context) {
        return AccountHelper.isNetworkConnected(context);
    }
}
