/*
 * Implements LogPrinter by forwarding levels, appender control and log writes to static MarsULog
 * methods. open() does one-time setup: it sets the file alive time, may start a background "XLog"
 * HandlerThread, and opens the appender. Once that handler exists, each logX call posts a writer
 * object for its level to the thread's queue instead of writing on the caller's thread. Without
 * the handler, logX writes at once through logWrite2, using level numbers 0 to 5 that match
 * LogInternal's priorities. The handler and the isInited flag are static, so every instance shares
 * them.
 */
package com.uc.sdk.ulog;

import android.os.Handler;
import android.os.HandlerThread;

import marsulog.MarsULog;

import ulog.impl.DebugLogWriter;
import ulog.impl.ErrorLogWriter;
import ulog.impl.FatalLogWriter;
import ulog.impl.InfoLogWriter;
import ulog.impl.LogPrinter;
import ulog.impl.VerboseLogWriter;
import ulog.impl.WarnLogWriter;

/**
 * Description: 基于 marsulog 本地库的日志实现
 */
public class Xlog implements LogPrinter {
    /**
     * Mode values for the appender; open() passes its isSync argument straight through as this
     * mode.
     */
    public static final int appednerModeAsync = 0;
    public static final int appednerModeSync = 1;
    public static boolean isInited = false;
    /**
     * Set only by open() when isDebug is false. While it is null, every logX call writes
     * synchronously.
     */
    public static Handler xlogHandler = null;

    /**
     * Only the first call takes effect, and later calls ignore their arguments. isInited is set
     * last.
     */
    public static void open(final int isSync, final int maxLogAliveDays,
                            final int cacheDays, final String logdir,
                            final String cacheDir, final String nameprefix, final String pubkey, final boolean isDebug) {
        if (!isInited) {
            // The native library is stood in for by marsulog.MarsULog.
            if (maxLogAliveDays > 0) {
                // Days are converted to seconds: 7 days gives 7*24*60*60 = 604800. Zero or
                // negative day counts leave the alive time unchanged.
                setMaxAliveTime(maxLogAliveDays * 24 * 60 * 60);
            }
            // In debug mode no thread is started, so writes stay on the calling thread. Otherwise
            // writes are queued onto the XLog thread's looper.
            if (!isDebug) {
                HandlerThread handlerThread = new HandlerThread("XLog");
                handlerThread.start();
                xlogHandler = new Handler(handlerThread.getLooper());
            }
            // Compression mode is fixed at 0 here.
            appenderOpen(isSync, cacheDays, logdir, cacheDir, nameprefix, 0, pubkey);
            isInited = true;
        }
    }

    public static String decryptTag(String srcTag) {
        return srcTag;
    }

    /**
     * The level is held in MarsULog, so every Xlog instance sees the same value.
     * LogInternal.getLogLevel also reports it while an Xlog is the printer.
     */
    @Override
    public int getLogLevel() { return MarsULog.getLevel(); }

    @Override
    public void setLogLevel(int level) { MarsULog.setLevel(level); }

    public static void setAppenderMode(int mode) { MarsULog.setAppenderMode(mode); }

    public String getPeriodLogs(String _fileustPath, int _beginTime, int _endTime) { return MarsULog.periodLogs(_fileustPath, _beginTime, _endTime); }

    @Override
    public void setConsoleLogOpen(boolean isOpen) { MarsULog.setConsoleOpen(isOpen); }

    public static void setMaxFileSize(long max_byte_size) { MarsULog.setMaxFileSize(max_byte_size); }

    public static void setMaxAliveTime(long alivetime) { MarsULog.setMaxAliveTime(alivetime); }

    public static void appenderOpen(int mode, int cache_days, String log_path, String cache_path,
                                           String name_prefix, int compress_mode, String pub_key) {
        MarsULog.appenderOpen(mode, cache_days, log_path, cache_path, name_prefix, compress_mode, pub_key);
    }

    @Override
    public void appenderClose() { MarsULog.close(); }

    @Override
    public void appenderFlush(boolean isSync) { MarsULog.flush(); }

    public void addExtraInfo2File(String filepath, String info, String check_sum) { MarsULog.addExtraInfo(filepath, info, check_sum); }

    public static void setErrLogOpen(boolean isOpen) { MarsULog.setErrLogOpen(isOpen); }

    public static void logWrite2(int level, String tag, String filename,
                                        String funcname, int line, int pid, long tid, long maintid, String log) {
        MarsULog.write(level, tag, filename, funcname, line, pid, tid, maintid, log);
    }

    /**
     * Unpacks the level, tag, location and id fields of kv into a single MarsULog.write call.
     */
    public static void logWrite(final XLoggerInfo kv, String log) {
        MarsULog.write(kv.level, kv.tag, kv.filename, kv.funcname, kv.line, kv.pid, kv.tid, kv.maintid, log);
    }

    @Override
    public void logV(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {

        // Posts a VerboseLogWriter built from this printer and every argument to the XLog thread.
        // Otherwise it writes at level 0 immediately; the other logX methods follow the same
        // pattern with their own writer and level.
        if (null != xlogHandler) {
            xlogHandler.post(new VerboseLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(0, tag, filename, funcname, line, pid, tid, maintid, log);
        }

    }

    @Override
    public void logD(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {
        if (null != xlogHandler) {
            xlogHandler.post(new DebugLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(1, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    }

    @Override
    public void logI(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {
        if (null != xlogHandler) {
            xlogHandler.post(new InfoLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(2, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    }

    @Override
    public void logW(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {
        if (null != xlogHandler) {
            xlogHandler.post(new WarnLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(3, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    }

    @Override
    public void logE(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {

        if (null != xlogHandler) {
            // Error messages, including the ones from LogInternal.printErrStackTrace and
            // dumpTrace, take this path at level 4.
            xlogHandler.post(new ErrorLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(4, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    }

    @Override
    public void logF(String tag, String filename, String funcname, int line, int pid, long tid,
                     long maintid, String log) {
        if (null != xlogHandler) {
            xlogHandler.post(new FatalLogWriter(this, tag, filename, funcname, line, pid, tid, maintid, log));
        } else {
            logWrite2(5, tag, filename, funcname, line, pid, tid, maintid, log);
        }
    }

    /**
     * Bundles the per-message fields that logWrite unpacks. Fields stay zero or null until a
     * caller sets them.
     */
    static class XLoggerInfo {
        public int level;
        public String tag;
        public String filename;
        public String funcname;
        public int line;

        public long pid;
        public long tid;
        public long maintid;

        public XLoggerInfo() {
        }
    }

}
