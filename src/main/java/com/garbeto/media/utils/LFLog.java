package com.garbeto.media.utils;

import android.util.Log;

/**
 * Log front of the media engine: every line goes to android.util.Log.
 */
public class LFLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
