/*
 * Captures one fatal log call's arguments so it can run later as a Runnable, handing them to
 * Xlog.logWrite2 at level 5, the number AndroidLogPrinter uses for fatal.
 */
package ulog.impl;

import com.uc.sdk.ulog.Xlog;

public class FatalLogWriter implements Runnable {
    public final String tag, fileName, funcName, message;
    public final int line, pid;
    public final long tid, time;

    public FatalLogWriter(Xlog xlog, String tag, String fileName, String funcName, int line, int pid, long tid, long time, String message) {
        this.tag = tag;
        this.fileName = fileName;
        this.funcName = funcName;
        this.line = line;
        this.pid = pid;
        this.tid = tid;
        this.time = time;
        this.message = message;
    }

    @Override
    public void run() {
        Xlog.logWrite2(5, tag, fileName, funcName, line, pid, tid, time, message);
    }
}
