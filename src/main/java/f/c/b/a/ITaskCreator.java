package f.c.b.a;

/**
 * Creates the task registered under a name.
 */
public interface ITaskCreator {
    Task createTask(String taskName);
}
