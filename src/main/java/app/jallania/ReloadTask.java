package app.jallania;

/**
 * Runs saveBundleInfosSyncFor for the manager on the executing thread.
 */
public class ReloadTask implements Runnable {
    public final JallaNiaManager jallaNiaManager;

    public ReloadTask(JallaNiaManager jallaNiaManager) {
        this.jallaNiaManager = jallaNiaManager;
    }

    @Override
    public void run() {
        JallaNiaManager.saveBundleInfosSyncFor(this.jallaNiaManager);
    }
}
