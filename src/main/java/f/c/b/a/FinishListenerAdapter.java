/*
 * Bridges a project's end to the startup manager: only onProjectFinish is forwarded, to
 * StartupFinishListener, which marks the manager finished; start and per-task events are ignored.
 */
package f.c.b.a;

/**
 * Project listener that hands the project's end to a finish listener.
 */
public final class FinishListenerAdapter implements OnProjectExecuteListener {
    private final Project project;
    private final StartupFinishListener finishListener;

    public FinishListenerAdapter(Project project, StartupFinishListener finishListener) {
        this.project = project;
        this.finishListener = finishListener;
    }

    @Override
    public void onTaskFinish(String taskName) {
    }

    @Override
    public void onProjectFinish() {
        finishListener.onStartupFinish();
    }

    @Override
    public void onProjectStart() {
    }
}
