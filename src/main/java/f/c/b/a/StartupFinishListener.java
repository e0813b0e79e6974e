package f.c.b.a;

/**
 * Tells the manager that its startup project has finished.
 */
public final class StartupFinishListener {
    private final StartupManager manager;

    public StartupFinishListener(StartupManager manager) {
        this.manager = manager;
    }

    public void onStartupFinish() {
        manager.finished = true;
    }
}
