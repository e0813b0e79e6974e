/*
 * Shares one scheduled executor with a single thread, and schedule passes each task straight to
 * it. Tasks therefore run one at a time, in the order they fall due.
 */
package net.valsarex.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the network layer's delayed tasks (timeouts, reconnects) on one daemon thread.
 */
public class TaskScheduler {
    public static final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "network-scheduler");
        // A daemon thread, so pending tasks do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }
}
