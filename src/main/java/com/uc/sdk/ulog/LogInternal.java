/*
 * Routes log messages to a swappable LogPrinter and drops any whose priority is below the static
 * level threshold. The public v, d, i, w, e and f methods pass a priority from 0 to 5 into the
 * private log(). log() checks for a printer and the threshold, applies String.format only when
 * arguments are given, and calls the matching logX method with process and thread ids.
 * printErrStackTrace and dumpTrace build longer messages and send them through logE or e(). The
 * level and the printer are shared static state: setLogLevel writes both the static field and the
 * current printer, while setLogImp only replaces the printer.
 */
package com.uc.sdk.ulog;

import android.os.Looper;
import android.util.Log;

import util.text.StringFormatter;

public class LogInternal {
    /**
     * A message passes only when its priority is greater than or equal to this value. Fatal is 5,
     * so 6 filters every message and 0 lets all of them through.
     */
    public static int level = 6;//默认不打印任何log
    public static ulog.impl.LogPrinter debugLog = new ulog.impl.AndroidLogPrinter();
    /**
     * Printer in use, which starts as the same object as debugLog. Every logging path returns
     * early while it is null, so setting it to null silences all output.
     */
    public static ulog.impl.LogPrinter logImp = debugLog;

    public static final String TAG = "ULOG.LogInternal";

    /**
     * 重新设置打印日志的实现
     */
    public static void setLogImp(final ulog.impl.LogPrinter imp) {
        // The current level is not pushed into the new printer; call setLogLevel afterwards if the
        // printer should use the same threshold.
        logImp = imp;
    }

    public static ulog.impl.LogPrinter getImpl() {
        return logImp;
    }

    public static void setLogLevel(final int frameVal) {
        level = frameVal;
        if (logImp != null) {
            logImp.setLogLevel(frameVal);
        }
    }

    public static int getLogLevel() {
        // With a printer set, this reports the printer's own level, which can differ from the
        // static level that log() filters on. The static value is returned only when there is no
        // printer.
        if (logImp != null) {
            return logImp.getLogLevel();
        }
        return level;
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        if (logImp != null) {
            logImp.appenderFlush(isSync);
        }
    }

    // priority: 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 fatal
    private static void log(int priority, final String tag,
                            final String format,
                            final Object... obj) {
        // Checked before the threshold and formatting, so with no printer no formatting work is
        // done.
        if (logImp == null) {
            return;
        }

        // Example: with level 3, w (3), e (4) and f (5) pass, while i (2) returns here.
        if (level > priority) {
            return;
        }

        String content = format;

        // Without arguments the format text is used verbatim, so a message like "100%" is not
        // parsed for specifiers. With arguments, String.format applies its usual rules to the
        // text.
        if ((obj != null) && (obj.length != 0)) {
            content = String.format(format, obj);
        }

        // fatal messages are passed on as given
        if (null == content && priority != 5) {
            content = "";
        }

        // Each branch passes an empty filename and function name, Process.myTid(),
        // Process.myPid(), the calling Java thread's id and the main looper thread's id. A
        // priority outside 0 to 5 matches no branch and is dropped.
        if (priority == 0) {
            logImp.logV(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);
        } else if (priority == 1) {
            logImp.logD(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);

        } else if (priority == 2) {
            logImp.logI(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);
        } else if (priority == 3) {
            logImp.logW(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);
        } else if (priority == 4) {
            logImp.logE(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);
        } else if (priority == 5) {
            logImp.logF(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                            .currentThread()
                            .getId(), Looper.getMainLooper().getThread().getId(),
                    content);
        }
    }


    /**
     * verbose级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void v(final String tag, final String format,
                         final Object... obj) {
        log(0, tag, format, obj);
    }

    public static void v(final String tag, final String format) {
        // Passing the null array makes log() skip String.format, so '%' in the text prints as is;
        // the other two-argument overloads work the same way.
        v(tag, format, (Object[]) null);
    }

    /**
     * debug级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void d(final String tag, final String format,
                         final Object... obj) {
        log(1, tag, format, obj);
    }

    public static void d(final String tag, final String format) {
        d(tag, format, (Object[]) null);
    }

    /**
     * Info级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void i(final String tag, final String format,
                         final Object... obj) {
        log(2, tag, format, obj);
    }

    public static void i(final String tag, final String format) {
        i(tag, format, (Object[]) null);
    }

    /**
     * warn级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void w(final String tag, final String format,
                         final Object... obj) {
        log(3, tag, format, obj);
    }

    public static void w(final String tag, final String format) {
        w(tag, format, (Object[]) null);
    }

    /**
     * error级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void e(final String tag, final String format,
                         final Object... obj) {
        log(4, tag, format, obj);
    }

    public static void e(final String tag, final String format) {
        e(tag, format, (Object[]) null);
    }

    /**
     * 同时打印出字符串和stackTrace堆栈
     *
     * @param obj       替换format中占位符（%）的对象
     */
    public static void printErrStackTrace(final String tag,
                                          final Throwable throwable,
                                          final String format, final Object... obj) {
        if (logImp == null) {
            return;
        }

        // Same threshold as e(): this runs only when level is 4 or lower.
        if (level > 4) {
            return;
        }

        String content = format;

        if ((obj != null) && (obj.length != 0)) {
            content = String.format(format, obj);
        }

        if (null == content) {
            content = "";
        }

        // The message goes through StringFormatter.indent with a two-space prefix, and the stack
        // trace text is appended after it. Log.getStackTraceString returns an empty string for a
        // null throwable.
        content = StringFormatter.indent(content, "  ")
                .append(Log.getStackTraceString(throwable)).toString();
        logImp.logE(tag, "", "", android.os.Process.myTid(), android.os.Process.myPid(), Thread
                        .currentThread()
                        .getId(), Looper.getMainLooper().getThread().getId(),
                content);
    }


    /**
     * fatal级别的日志
     *
     * @param obj      替换format中占位符（%）的对象
     */
    public static void f(final String tag, final String format,
                         final Object... obj) {
        log(5, tag, format, obj);
    }

    public static void f(final String tag, final String format) {
        f(tag, format, (Object[]) null);
    }


    /**
     * 输出调用者方法名 和参数， 以及调用stack
     */
    public static void dumpTrace(final String tag, String methodName, final Object... args) {
        // Runs only at level 0 or 1, yet the result is sent at error priority, which always passes
        // at those levels.
        if (level > 1) {
            return;
        }
        // Example: methodName "load" with args 1 and null gives "load(1, null)", because each
        // argument is rendered by StringBuilder.append(Object).
        StringBuilder sb = new StringBuilder();
        sb.append(methodName);
        sb.append('(');
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(o);
            }
        }
        sb.append(')');
        // Frames of the current thread, taken from the snapshot of all threads. Each frame adds a
        // tab, the frame text and a newline, and the first frame follows the closing parenthesis
        // directly.
        StackTraceElement[] stackElementsArray = Thread.getAllStackTraces()
                .get(Thread.currentThread());
        if (stackElementsArray != null && stackElementsArray.length > 0) {
            for (StackTraceElement stackElem : stackElementsArray) {
                sb.append('\t');
                sb.append(stackElem.toString());
                sb.append('\n');
            }
        }
        // The null array keeps argument text that contains '%' from being read as format
        // specifiers.
        e(tag, sb.toString(), (Object[]) null);
    }
}
