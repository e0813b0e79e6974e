package f.c.b.a;

import java.util.Map;

/**
 * Receives a project's run times: each task's in milliseconds, then the whole project's.
 */
public interface MonitorCallback {
    void onTaskExecuteTimes(Map<String, Long> map);

    void onProjectExecuteTime(long times);
}
