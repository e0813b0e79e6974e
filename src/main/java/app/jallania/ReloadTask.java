package app.jallania;

/**
 * Runs saveBundleInfosSync of the manager on the executing thread.
 */
public class ReloadTask implements Runnable {
    public final JallaNiaManager jallaNiaManager;

    public ReloadTask(JallaNiaManager jallaNiaManager) {
        this.jallaNiaManager = jallaNiaManager;
    }

    @Override
    public void run() {
        this.jallaNiaManager.saveBundleInfosSync();
    }
}
