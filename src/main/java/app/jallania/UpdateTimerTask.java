/*
 * Refresh step: it records the current time as the last update, calls onStart, stops the
 * downloader, then reposts refreshTask on mHandler after getUpdateInterval. When refreshTask is
 * this task, each run schedules the next one.
 */
package app.jallania;

import android.os.Handler;

import com.uc.sdk.ulog.LogInternal;

import jsbridge.cache.BundleDownloadManager;
import util.text.StringFormatter;

public class UpdateTimerTask implements Runnable {
    public final JallaNia jallaNia;

    public UpdateTimerTask(JallaNia jallaNia) {
        this.jallaNia = jallaNia;
    }

    @Override
    public void run() {
        JallaNia cache = this.jallaNia;
        LogInternal.d(JallaNia.TAG, StringFormatter.newBuilder("==onTimerRun, mLastUpdateTime: ").append(cache.mLastUpdateTime).toString(), null);
        // The log line above shows the previous update time, read before this overwrite.
        cache.mLastUpdateTime = System.currentTimeMillis();
        cache.onStart();
        ((BundleDownloadManager) cache.downloader).onStop();
        JallaNia current = this.jallaNia;
        Handler mHandler = current.mHandler;
        Runnable refreshTask = current.refreshTask;
        // refreshTask runs again after the computed update interval.
        mHandler.postDelayed(refreshTask, current.getUpdateInterval());
    }
}
