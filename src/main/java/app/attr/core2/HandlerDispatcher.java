/*
 * Runs background work on a dedicated handler thread, created once by the singleton in Holder.
 * postOrQueue holds tasks back in pendingTasks while the account helper is not ready, and
 * QueueDrainer later posts them with their original delays. postDelayed posts straight to the log
 * handler. A second event thread is started only if the test-environment flag is set at
 * construction.
 */
package app.attr.core2;

import android.os.Handler;
import android.os.HandlerThread;

import app.attr.config.AttrConfig;
import app.attr.AccountHelper;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class HandlerDispatcher {

    public static class Holder {
        /**
         * Built on first access to Holder, which also starts the log thread.
         */
        public static final HandlerDispatcher INSTANCE = new HandlerDispatcher();
    }

    class PendingTask {
        public Runnable task;
        public long delay;

        public PendingTask(Runnable task, long delay) {
            this.task = task;
            this.delay = delay;
        }
    }

    public HandlerThread logThread;
    public volatile Handler logHandler;
    public HandlerThread eventThread;
    public volatile Handler eventHandler;
    public Queue<PendingTask> pendingTasks;

    public HandlerDispatcher() {
        this.pendingTasks = new LinkedBlockingQueue();
        this.logThread = new HandlerThread("AttrLogicThread");
        this.logThread.start();
        this.logHandler = new Handler(this.logThread.getLooper());
        // The flag is read only here, so changing it later never creates the event thread.
        if (AttrConfig.isTestEnv) {
            this.eventThread = new HandlerThread("AttrEventThread");
            this.eventThread.start();
            this.eventHandler = new Handler(this.eventThread.getLooper());
        }
    }

    public void postOrQueue(Runnable runnable, long delayed) {
        // Hold the task back until the helper reports ready; it is posted later from the queue
        synchronized (this.pendingTasks) {
            // Readiness is checked while holding the queue lock, the same lock QueueDrainer holds,
            // so no task can be added in the middle of a drain.
            if (this.pendingTasks != null && !AccountHelper.isReady(AccountHelper.getAppContext())) {
                this.pendingTasks.add(new PendingTask(runnable, delayed));
                return;
            }
        }
        if (this.logHandler != null) {
            // On the ready path, the task runs on the log thread after the given delay in
            // milliseconds.
            this.logHandler.postDelayed(runnable, delayed);
        }
    }

    public void postDelayed(Runnable runnable, long delayed) {
        if (this.logHandler != null) {
            this.logHandler.postDelayed(runnable, delayed);
        }
    }
}
