package f.c.b.a;

/**
 * Task factory: asks the creator for the task of a name, once per name.
 */
public final class q_2 {
    private final i_2 creator;
    private final java.util.Map<String, Task> tasks = new java.util.HashMap<>();

    public q_2(i_2 creator) {
        this.creator = creator;
    }

    public synchronized Task a(String taskName) {
        Task task = tasks.get(taskName);
        if (task == null) {
            task = creator.og(taskName);
            tasks.put(taskName, task);
        }
        return task;
    }
}
