/*
 * Prints log messages to Android's logcat, filtered by the shared threshold in LogInternal.level.
 * Levels 0 to 5 stand for verbose, debug, info, warn, error and fatal, and a message prints only
 * when the threshold is at or below its level. Fatal also goes through Log.e. Only tag and message
 * are used, and the appender and console controls do nothing.
 */
package ulog.impl;

import android.util.Log;

import com.uc.sdk.ulog.LogInternal;

public final class AndroidLogPrinter implements LogPrinter {
    @Override
    public int getLogLevel() {
        return LogInternal.level;
    }

    @Override
    public void setLogLevel(int level) {
        // Writes the static field, so the threshold changes for every user of LogInternal.level.
        LogInternal.level = level;
    }

    @Override
    public void logV(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        // Example: a threshold of 2 skips verbose and debug and prints info and above; 6 prints
        // nothing.
        if (LogInternal.level <= 0) {
            Log.v(tag, message);
        }
    }

    @Override
    public void logD(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        if (LogInternal.level <= 1) {
            Log.d(tag, message);
        }
    }

    @Override
    public void logI(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        if (LogInternal.level <= 2) {
            Log.i(tag, message);
        }
    }

    @Override
    public void logW(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        if (LogInternal.level <= 3) {
            Log.w(tag, message);
        }
    }

    @Override
    public void logE(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        if (LogInternal.level <= 4) {
            Log.e(tag, message);
        }
    }

    @Override
    public void logF(String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        if (LogInternal.level <= 5) {
            Log.e(tag, message);
        }

    }

    @Override
    public void appenderFlush(boolean sync) {
    }

    @Override
    public void appenderClose() {
    }

    @Override
    public void setConsoleLogOpen(boolean enabled) {
    }
}
