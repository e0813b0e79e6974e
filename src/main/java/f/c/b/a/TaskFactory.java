package f.c.b.a;

/**
 * Task factory: asks the creator for the task of a name, once per name.
 */
public final class TaskFactory {
    private final ITaskCreator creator;
    private final java.util.Map<String, Task> tasks = new java.util.HashMap<>();

    public TaskFactory(ITaskCreator creator) {
        this.creator = creator;
    }

    public synchronized Task getTask(String taskName) {
        Task task = tasks.get(taskName);
        if (task == null) {
            task = creator.createTask(taskName);
            tasks.put(taskName, task);
        }
        return task;
    }
}
