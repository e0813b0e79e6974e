package f.c.b.a;

import android.content.Context;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Startup manager, one per process: holds the projects by process mode (1 main process, 2 other
 * processes, 3 every process) and the executor the tasks run on.
 */
public final class StartupManager {
    private static StartupManager sInstance;

    public final Context mContext;
    /** The project chosen for this process, if one was fixed. */
    public Object projectForCurrentProcess;
    public final SparseArray<Task> projects = new SparseArray<>();
    public final ExecutorService executor;
    public volatile boolean finished;

    private StartupManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), runnable -> {
            Thread thread = new Thread(runnable, "alpha-task");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized StartupManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StartupManager(context);
        }
        return sInstance;
    }

    /** Adds a project for every process. */
    public void addProject(Task project) {
        addProject(project, 3);
    }

    public void addProject(Task project, int mode) {
        projects.put(mode, project);
    }
}
