/*
 * Holds file-logging settings and installs one process-wide instance. init() keeps the first setup
 * it is given and, when that setup is enabled, calls openXlog(). openXlog opens Xlog with the
 * directories, prefix and key, sets the LogInternal level and installs an Xlog as
 * LogInternal.logImp. Both steps lock ULogSetup.class, and the initialized flag lets openXlog run
 * its body once per process.
 */
package ulog.impl;

import android.content.Context;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.Xlog;

public class ULogSetup {

    /**
     * Written only inside init under the class lock; volatile so threads reading it outside the
     * lock see the stored setup.
     */
    public static volatile ULogSetup sInstance;
    /**
     * if true, console log output is opened.
     */
    public final boolean mIsDebug;
    /**
     * log file max size.
     */
    public final long maxFileSize;
    /**
     * log writing mode.
     */
    public final int mode;
    /**
     * log level.
     */
    public final int xlogLevel;
    /**
     * log file name prefix
     */
    public final String logPrefix;
    /**
     * 日志文件存放路径
     */
    public final String logDir;
    /**
     * log file cache path
     */
    public final String cachePath;
    /**
     * encryption public key
     */
    public final String publicKey;
    /**
     * xlog是否可用
     */
    public boolean enabled;
    public final boolean compress;


    /**
     * Set before Xlog.open is tried, so a failed open is not retried by later calls.
     */
    public volatile static boolean initialized = false;

    public ULogSetup(Context context, boolean enabled, boolean isDebug,
                     long logFileMaxSize, int mode, int logLevel,
                     String loggerFilePrefix, String loggerDir,
                     String cacheDir, String pubKey, boolean compress,
                     LogOptions options
    ) {

        this.mIsDebug = isDebug;
        this.maxFileSize = logFileMaxSize;
        this.mode = mode;
        this.xlogLevel = logLevel;
        this.logPrefix = loggerFilePrefix;
        this.logDir = loggerDir;
        this.cachePath = cacheDir;
        this.publicKey = pubKey;
        this.enabled = enabled;
        this.compress = compress;
    }

    /**
     * Throws for null before locking, and returns the installed instance, which is the earlier
     * setup and not the argument when one was already set.
     */
    public static ULogSetup init(ULogSetup logSetup) {

        if (logSetup == null) {
            throw new RuntimeException("ULog init, logSetup should not be null.");
        }

        synchronized (ULogSetup.class) {

            if (sInstance == null) {
                sInstance = logSetup;
                if (logSetup.enabled) {
                    openXlog(logSetup);
                }
            } else {
                LogInternal.e("ULog.ULogSetup", "ULog instance is already set. this invoking will be ignored", null);
            }


        }

        return sInstance;
    }

    /**
     * Returns true only for the call that runs the body. The first check avoids the lock once the
     * flag is set; the second, under the lock, stops two threads that both passed the first.
     */
    public static boolean openXlog(ULogSetup logSetup) {
        if (initialized) {
            return false;
        }

        synchronized (ULogSetup.class) {
            if (initialized) {
                return false;
            }
            initialized = true;
            // 6 is above the fatal level 5 that AndroidLogPrinter checks; init only calls this for
            // enabled setups.
            int realLogLevel = 6;
            if (logSetup.enabled) {
                realLogLevel = logSetup.xlogLevel;
            }

            try {
                Xlog.open(logSetup.mode, 0, 0, logSetup.logDir,
                        logSetup.cachePath, logSetup.logPrefix, logSetup.publicKey, logSetup.mIsDebug);
                LogInternal.setLogLevel(realLogLevel);
                LogInternal.logImp = new Xlog();

                boolean logOpen = logSetup.mIsDebug;
                LogPrinter printer = LogInternal.logImp;
                if (printer != null) {
                    printer.setConsoleLogOpen(logOpen);
                }

                long fileMaxSize = logSetup.maxFileSize;
                //maxFileSize 不大于0时不设置该参数
                if (fileMaxSize > 0) {
                    Xlog.setMaxFileSize(fileMaxSize);
                }
            } catch (Throwable throwable) {

                LogInternal.w("ULog.ULogSetup", "ULog init fail, error" + throwable, null);
            }

            LogInternal.w("ULog.ULogSetup", "init ULog. enable:%b, realLogLevel:%d, prefix:%s",
                    logSetup.enabled, realLogLevel, logSetup.logPrefix);
            return true;
        }
    }
}
