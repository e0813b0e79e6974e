package f.c.b.a;

/**
 * Project listener that hands the project's end to a finish listener.
 */
public final class m_2 implements OnProjectExecuteListener {
    private final Project project;
    private final c_2 finishListener;

    public m_2(Project project, c_2 finishListener) {
        this.project = project;
        this.finishListener = finishListener;
    }

    @Override
    public void onTaskFinish(String taskName) {
    }

    @Override
    public void onProjectFinish() {
        finishListener.a();
    }

    @Override
    public void onProjectStart() {
    }
}
