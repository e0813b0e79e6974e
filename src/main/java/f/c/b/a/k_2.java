package f.c.b.a;

import java.util.Map;

/**
 * Receives a project's run times: each task's in milliseconds, then the whole project's.
 */
public interface k_2 {
    void J(Map<String, Long> map);

    void fc(long times);
}
