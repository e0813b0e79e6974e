package f.c.b.a;

/**
 * Settings of the startup-task framework (its log tag is "==ALPHA==").
 */
public final class StartupConfig {
    /** Whether the framework logs its own warnings. */
    public static boolean loggable = true;
}
