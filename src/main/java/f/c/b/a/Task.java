package f.c.b.a;

/**
 * A named startup task. Tasks run on the manager's executor, or on the main thread when they ask
 * for it.
 */
public abstract class Task implements Runnable {
    public final String mName;
    public final boolean mainThread;

    public Task(String name) {
        this(name, false);
    }

    public Task(String name, boolean mainThread) {
        this.mName = name;
        this.mainThread = mainThread;
    }

    @Override
    public abstract void run();

    /** Runs the task on the calling thread. */
    public void start() {
        run();
    }
}
