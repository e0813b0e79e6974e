package f.c.b.a;

/**
 * Listener of a project run: hb when it starts, t after each task, Ic once all tasks are done.
 */
public interface l_2 {
    void t(String taskName);

    void Ic();

    void hb();
}
