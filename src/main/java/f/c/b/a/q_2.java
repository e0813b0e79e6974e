package f.c.b.a;

/**
 * Task factory: asks the creator for the task of a name, once per name.
 */
public final class q_2 {
    private final i_2 creator;
    private final java.util.Map<String, p_2> tasks = new java.util.HashMap<>();

    public q_2(i_2 creator) {
        this.creator = creator;
    }

    public synchronized p_2 a(String taskName) {
        p_2 task = tasks.get(taskName);
        if (task == null) {
            task = creator.og(taskName);
            tasks.put(taskName, task);
        }
        return task;
    }
}
