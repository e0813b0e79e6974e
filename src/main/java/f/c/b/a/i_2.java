package f.c.b.a;

/**
 * Creates the task registered under a name.
 */
public interface i_2 {
    Task og(String taskName);
}
