/*
 * Defines a log output: one method per level from verbose to fatal, each taking the same source
 * location, process, thread and message arguments. It also covers the level threshold, flushing
 * and closing an appender, and console output. AndroidLogPrinter implements it, and the Xlog that
 * ULogSetup installs is used as one.
 */
package ulog.impl;

public interface LogPrinter {

    /**
     * Paired with getLogLevel; AndroidLogPrinter stores the value in LogInternal.level.
     */
    void setLogLevel(int level);

    void logV(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void logD(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void logI(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void logW(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void logE(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void logF(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String message);

    void appenderFlush(boolean sync);
    void appenderClose();

    int getLogLevel();

    void setConsoleLogOpen(boolean enabled);
}
