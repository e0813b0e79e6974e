package f.c.b.a;

/**
 * Listener of a project run: onProjectStart when it starts, onTaskFinish after each task,
 * onProjectFinish once all tasks are done.
 */
public interface OnProjectExecuteListener {
    void onTaskFinish(String taskName);

    void onProjectFinish();

    void onProjectStart();
}
