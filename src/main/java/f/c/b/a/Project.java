/*
 * Runs a set of startup tasks in parallel and reports on them. run fires startTask on the calling
 * thread, which resets the counters, tells listeners the project started, then posts each task to
 * the main thread or the executor. Each task's wrapper records its time and counts down, and the
 * last one to finish sends the times to the monitor and onProjectFinish to the listeners.
 */
package f.c.b.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A startup project: its tasks start together when its start task starts; the listeners hear
 * of the start, of each task's end and, once, of the project's end, and the monitor gets the times.
 */
public class Project extends Task {
    public final ListenerHolder listenerHolder = new ListenerHolder();
    public MonitorCallback monitorCallback;
    public final Task startTask;
    final List<Task> tasks = new ArrayList<>();
    /**
     * Per-task durations in ms keyed by task name, in order of first completion; a repeated name
     * keeps one entry holding the later time.
     */
    private final Map<String, Long> times = new LinkedHashMap<>();
    /**
     * Must be set before run when any task is not a main-thread task, since those go through
     * execute.
     */
    private Executor executor;
    /**
     * Tasks still running; guarded by this, since tasks finish on different threads.
     */
    private int remaining;
    private long startTime;

    public Project() {
        super("Project");
        startTask = new Task("StartTask") {
            @Override
            public void run() {
                startTasks();
            }
        };
    }

    public void addOnProjectExecuteListener(OnProjectExecuteListener listener) {
        listenerHolder.add(listener);
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        startTask.start();
    }

    private void startTasks() {
        startTime = SystemClock.elapsedRealtime();
        synchronized (this) {
            remaining = tasks.size();
            times.clear();
        }
        for (OnProjectExecuteListener listener : listenerHolder.listeners) {
            listener.onProjectStart();
        }
        // With no tasks the countdown would never reach zero, so the end is reported right after
        // the start.
        if (tasks.isEmpty()) {
            finish();
        }
        for (final Task task : tasks) {
            Runnable runnable = () -> {
                long begin = SystemClock.elapsedRealtime();
                try {
                    task.run();
                } finally {
                    onTaskDone(task.mName, SystemClock.elapsedRealtime() - begin);
                }
            };
            if (task.mainThread) {
                new Handler(Looper.getMainLooper()).post(runnable);
            } else {
                executor.execute(runnable);
            }
        }
    }

    private void onTaskDone(String name, long time) {
        synchronized (this) {
            times.put(name, time);
        }
        for (OnProjectExecuteListener listener : listenerHolder.listeners) {
            listener.onTaskFinish(name);
        }
        // Counted down after the task's listeners ran, so the end comes after every task's.
        boolean last;
        synchronized (this) {
            // Example: three tasks set remaining to 3; the third onTaskDone takes it to 0 and only
            // that thread calls finish.
            last = --remaining == 0;
        }
        if (last) {
            finish();
        }
    }

    private void finish() {
        if (monitorCallback != null) {
            synchronized (this) {
                monitorCallback.onTaskExecuteTimes(new LinkedHashMap<>(times));
            }
            monitorCallback.onProjectExecuteTime(SystemClock.elapsedRealtime() - startTime);
        }
        for (OnProjectExecuteListener listener : listenerHolder.listeners) {
            listener.onProjectFinish();
        }
    }

    /** The project's listeners. */
    public static final class ListenerHolder {
        final List<OnProjectExecuteListener> listeners = new CopyOnWriteArrayList<>();

        public void add(OnProjectExecuteListener listener) {
            listeners.add(listener);
        }
    }

    /** Builds a project from task names, through its task factory. */
    public static final class Builder {
        public TaskFactory taskFactory;
        public Project project;

        public Builder() {
            init();
        }

        public Builder addTask(String taskName) {
            // The factory returns one instance per name, so adding a name twice adds the same task
            // twice and it runs twice; taskFactory must be set before the first call.
            project.tasks.add(taskFactory.getTask(taskName));
            return this;
        }

        /** Returns the project built so far. */
        public Project build() {
            return project;
        }

        /** Starts a new, empty project. */
        public void init() {
            project = new Project();
        }
    }
}
