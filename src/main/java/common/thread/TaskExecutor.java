package common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and posts work to it. A type of 2 means the main (UI) thread,
 * any other type a background worker.
 */
public class TaskExecutor {
    public static final int TYPE_MAIN = 2;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Holds the value that a background step hands to the step that runs after it.
     */
    public abstract static class Task implements Runnable {
        public Object result;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Shared caches of objects that are not thread-safe (date formats) are used only on the main
     * thread; elsewhere callers make their own.
     */
    public static boolean isCacheEnabled() {
        return isMainThread();
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void post(int type, Runnable task) {
        if (type == TYPE_MAIN) {
            mainHandler.post(task);
        } else {
            execute(task);
        }
    }

    /**
     * After delayMs runs before, task and after on the thread of the given type; after goes to
     * the main thread instead when afterOnMain. cancel(task) drops it while it waits.
     */
    public static void schedule(final int type, final Runnable before, final Runnable task, final Runnable after,
                                final boolean afterOnMain, long delayMs) {
        final Runnable steps = new Runnable() {
            @Override
            public void run() {
                if (before != null) {
                    before.run();
                }
                task.run();
                if (after != null) {
                    if (afterOnMain) {
                        mainHandler.post(after);
                    } else {
                        after.run();
                    }
                }
            }
        };
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                post(type, steps);
            }
        }, task, SystemClock.uptimeMillis() + delayMs);
    }

    public static void cancel(Runnable task) {
        mainHandler.removeCallbacks(task);
        mainHandler.removeCallbacksAndMessages(task);
    }

    /**
     * Runs background on a worker at the given thread priority, then result on the main thread.
     */
    public static void executeTask(final Runnable background, final Task result, final int priority) {
        execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(priority);
                try {
                    background.run();
                } finally {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                }
                mainHandler.post(result);
            }
        });
    }
}
