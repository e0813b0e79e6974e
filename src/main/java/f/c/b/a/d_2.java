package f.c.b.a;

import android.content.Context;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Startup manager, one per process: holds the projects by process mode (1 main process, 2 other
 * processes, 3 every process) and the executor the tasks run on.
 */
public final class d_2 {
    private static d_2 sInstance;

    public final Context mContext;
    /** The project chosen for this process, if one was fixed. */
    public Object yXa;
    public final SparseArray<Task> zXa = new SparseArray<>();
    public final ExecutorService AXa;
    public volatile boolean finished;

    private d_2(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AXa = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), runnable -> {
            Thread thread = new Thread(runnable, "alpha-task");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized d_2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new d_2(context);
        }
        return sInstance;
    }

    /** Adds a project for every process. */
    public void a(Task project) {
        a(project, 3);
    }

    public void a(Task project, int mode) {
        zXa.put(mode, project);
    }
}
