package f.c.b.a;

/**
 * Tells the manager that its startup project has finished.
 */
public final class c_2 {
    private final d_2 manager;

    public c_2(d_2 manager) {
        this.manager = manager;
    }

    public void a() {
        manager.finished = true;
    }
}
