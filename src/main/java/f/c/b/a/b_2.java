package f.c.b.a;

/**
 * Settings of the startup-task framework (its log tag is "==ALPHA==").
 */
public final class b_2 {
    /** Whether the framework logs its own warnings. */
    public static boolean pXa = true;
}
