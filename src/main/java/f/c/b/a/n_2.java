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
 * A startup project: its tasks start together when the start task NXa starts; the listeners hear
 * of the start, of each task's end and, once, of the project's end, and the monitor gets the times.
 */
public class n_2 extends Task {
    public final a_2 MXa = new a_2();
    public MonitorCallback bYa;
    public final Task NXa;
    final List<Task> tasks = new ArrayList<>();
    private final Map<String, Long> times = new LinkedHashMap<>();
    private Executor executor;
    private int remaining;
    private long startTime;

    public n_2() {
        super("Project");
        NXa = new Task("StartTask") {
            @Override
            public void run() {
                startTasks();
            }
        };
    }

    public void a(OnProjectExecuteListener listener) {
        MXa.a(listener);
    }

    public void a(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        NXa.start();
    }

    private void startTasks() {
        startTime = SystemClock.elapsedRealtime();
        synchronized (this) {
            remaining = tasks.size();
            times.clear();
        }
        for (OnProjectExecuteListener listener : MXa.listeners) {
            listener.onProjectStart();
        }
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
        for (OnProjectExecuteListener listener : MXa.listeners) {
            listener.onTaskFinish(name);
        }
        // Counted down after the task's listeners ran, so the end comes after every task's.
        boolean last;
        synchronized (this) {
            last = --remaining == 0;
        }
        if (last) {
            finish();
        }
    }

    private void finish() {
        if (bYa != null) {
            synchronized (this) {
                bYa.onTaskExecuteTimes(new LinkedHashMap<>(times));
            }
            bYa.onProjectExecuteTime(SystemClock.elapsedRealtime() - startTime);
        }
        for (OnProjectExecuteListener listener : MXa.listeners) {
            listener.onProjectFinish();
        }
    }

    /** The project's listeners. */
    public static final class a_2 {
        final List<OnProjectExecuteListener> listeners = new CopyOnWriteArrayList<>();

        public void a(OnProjectExecuteListener listener) {
            listeners.add(listener);
        }
    }

    /** Builds a project from task names, through the task factory PXa. */
    public static final class b_2 {
        public TaskFactory PXa;
        public n_2 OXa;

        public b_2() {
            init();
        }

        public b_2 gb(String taskName) {
            OXa.tasks.add(PXa.getTask(taskName));
            return this;
        }

        /** Returns the project built so far. */
        public n_2 Qu() {
            return OXa;
        }

        /** Starts a new, empty project. */
        public void init() {
            OXa = new n_2();
        }
    }
}
