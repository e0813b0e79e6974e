/*
 * Static logger with four severity methods plus stack-trace variants that all follow one path.
 * Null tag or message returns 0. The call also returns 0 when disableLevel silences everything or
 * level is above the method's severity. Otherwise the line goes to a lazily created DebugLog file
 * when the LOG bit of outputMode is set, and to Android logcat when the SYSTEM bit is set. The
 * return value is println's result, or 0 when logcat output is off. File output needs logRoot set
 * and is serialized on a shared lock.
 */
package lib.app.spacex.log;

import util.text.StringFormatter;

import java.io.File;

/**
 * 内部LOG日志实现需要通过配置开关，
 */
public class SpaceLog {

    /**
     * Zero-length array used only as the monitor in writeToFile, serializing file-log creation and
     * every file write.
     */
    public static final byte[] lock = new byte[0];

    /**
     * While null, initFileLog returns at once, so file lines are dropped and creation is retried
     * on each call.
     */
    public static String logRoot = null;

    /**
     * Created by the first writeToFile call after logRoot is set, then reused for all later lines.
     */
    public static DebugLog fileLog;

    /**
     * 该开关可以通过运行时更改
     */
    public static int outputMode = Log.SYSTEM;

    /**
     * A method logs only when level is at most its own LEVEL_ constant: 0 lets everything through,
     * 3 keeps warn and error, 4 keeps error.
     */
    public static int level = 0;

    /**
     * 完全屏蔽Log输出等级
     */
    public static int disableLevel = 0;

    public static final int LEVEL_DEBUG = 1;

    public static final int LEVEL_INFO = 2;

    public static final int LEVEL_WARNING = 3;

    public static final int LEVEL_ERROR = 4;

    /**
     * Any disableLevel of 2 or more silences every method regardless of level; 0 and 1 change
     * nothing.
     */
    public static boolean disable() {
        return disableLevel > LEVEL_DEBUG;
    }

    public static void writeToFile(String content) {
        synchronized (lock) {
            if (fileLog == null) {
                // Uses the fixed base name "ucm"; if logRoot is still null, fileLog stays null and
                // this content is lost.
                initFileLog("ucm");
            }
            if (null != fileLog) {
                fileLog.write(content);
            }
        }
    }

    /**
     * Each retry applies the next index to the already extended name rather than to the original,
     * so earlier indexes stay in the name.
     */
    public static void initFileLog(String suffixFileName) {
        if (logRoot == null) {
            return;
        }
        fileLog = new DebugLog();
        // Probes the name's .log file under logRoot and keeps extending the name with a growing
        // index until no such file exists.
        File directory = new File(logRoot, suffixFileName + ".log");
        int index = 0;
        while (directory.exists()) {
            suffixFileName = StringFormatter.concatInt(suffixFileName, index++);
            directory = new File(logRoot, suffixFileName + ".log");
        }
        fileLog.setLocation(logRoot, suffixFileName + ".log");
        // Overrides DebugLog's default of 20, so this log writes to disk in batches of 50 lines.
        fileLog.flushThreshold = 50;
    }

    public static int debug(String tag, String msg) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_DEBUG) {
            return result;
        }
        // outputMode is a bit mask: the default, 1, goes only to logcat, 2 only to the file, and 3
        // to both.
        if (Log.LOG == (outputMode & Log.LOG)) {
            // File lines join tag and message with three spaces; DebugLog adds the timestamp in
            // front.
            String out = tag + "   " + msg;
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            // Left at 0 when the SYSTEM bit is off, so a zero return does not by itself mean the
            // call was filtered.
            result = android.util.Log.println(android.util.Log.DEBUG, tag, msg);
        }
        return result;
    }

    public static int info(String tag, String msg) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_INFO) {
            // Example: with level 3, info returns here while warn and error still log.
            return result;
        }
        if (Log.LOG == (outputMode & Log.LOG)) {
            String out = tag + "   " + msg;
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            result = android.util.Log.println(android.util.Log.INFO, tag, msg);
        }
        return result;
    }

    public static int warn(String tag, String msg) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_WARNING) {
            return result;
        }
        if (Log.LOG == (outputMode & Log.LOG)) {
            String out = tag + "   " + msg;
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            result = android.util.Log.println(android.util.Log.WARN, tag, msg);
        }
        return result;
    }

    public static int error(String tag, String msg) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_ERROR) {
            // This triggers only when level is set above 4; otherwise errors are stopped only by
            // disable().
            return result;
        }
        if (Log.LOG == (outputMode & Log.LOG)) {
            String out = tag + "   " + msg;
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            result = android.util.Log.println(android.util.Log.ERROR, tag, msg);
        }
        return result;
    }

    public static int error(String tag, String msg, Throwable e) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_ERROR) {
            return result;
        }
        if (Log.LOG == (outputMode & Log.LOG)) {
            // The stack trace goes on its own line after the message, in both the file and logcat
            // outputs.
            String out = tag + "   " + msg + "\n" + android.util.Log.getStackTraceString(e);
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            result =
                    android.util.Log.println(android.util.Log.ERROR, tag, msg + "\n"
                            + android.util.Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Same flow as the two-argument warn at warn severity, with e's stack trace appended.
     */
    public static int warn(String tag, String msg, Throwable e) {
        if (tag == null) {
            return 0;
        }
        if (msg == null) {
            return 0;
        }
        int result = 0;
        if (SpaceLog.disable()) {
            // 完全屏蔽即直接返回
            return result;
        } else if (level > LEVEL_WARNING) {
            return result;
        }
        if (Log.LOG == (outputMode & Log.LOG)) {
            String out = tag + "   " + msg + "\n" + android.util.Log.getStackTraceString(e);
            writeToFile(out);
        }
        if (Log.SYSTEM == (outputMode & Log.SYSTEM)) {
            result =
                    android.util.Log.println(android.util.Log.WARN, tag, msg + "\n"
                            + android.util.Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Private bit values, so code outside this class sets outputMode with the raw numbers 1 and 2.
     */
    private interface Log {
        int SYSTEM = 0x00000001;

        int LOG = 0x00000002;

    }

}
