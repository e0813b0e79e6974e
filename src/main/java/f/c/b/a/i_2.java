package f.c.b.a;

/**
 * Creates the task registered under a name.
 */
public interface i_2 {
    p_2 og(String taskName);
}
