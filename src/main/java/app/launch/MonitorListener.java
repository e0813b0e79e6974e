/*
 * Logs the per-task execution times and the total project time from the startup monitor under the
 * tag ==ALPHA==.
 */
package app.launch;

import android.util.Log;

import f.c.b.a.MonitorCallback;

import java.util.Map;

public final class MonitorListener implements MonitorCallback {

    public void onTaskExecuteTimes(Map<String, Long> map) {
        Log.d("==ALPHA==", "monitor result: " + map);
    }

    public void onProjectExecuteTime(long times) {
        Log.d("==ALPHA==", "monitor time: " + times);
    }
}
