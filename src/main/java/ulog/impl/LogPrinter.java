package ulog.impl;

/**
 * Log sink with six severities. Argument order, as AndroidLogPrinter names it: tag, file,
 * function, line, pid, thread id, time, message.
 */
public interface LogPrinter {

    void setLogLevel(int level);

    void logV(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void logD(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void logI(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void logW(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void logE(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void logF(String name, String format, String funcName, int args, int i, long tag, long tb, String message);

    void appenderFlush(boolean e);
    void appenderClose();

    int getLogLevel();

    void setConsoleLogOpen(boolean enabled);
}
