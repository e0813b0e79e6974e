package app.analytics.ipc.core;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.monitor.event.EventReporter;
import app.monitor.event.EventType;

/**
 * Once started, hands the collected monitor events on every counter statistics interval (read
 * anew each time, so interval changes apply from the next round).
 */
public final class CountReporter {
    /** Set when the analytics service is created; its context is the app's. */
    public static volatile CountReporter s_instance;

    public final Context mContext;

    private static ScheduledExecutorService executor;

    public CountReporter(Context context) {
        this.mContext = context;
    }

    public static synchronized void ensureStarted() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AppMonitorCount");
            thread.setDaemon(true);
            return thread;
        });
        schedule();
    }

    private static void schedule() {
        executor.schedule(() -> {
            EventReporter.getInstance().flush();
            schedule();
        }, Math.max(1, EventType.COUNTER.getStatisticsInterval()), TimeUnit.SECONDS);
    }
}
