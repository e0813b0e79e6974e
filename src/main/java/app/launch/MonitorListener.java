package app.launch;

import android.util.Log;

import f.c.b.a.k_2;

import java.util.Map;

/**
 * Only logs the startup monitor's results and total time.
 */
public final class MonitorListener implements k_2 {

    public void J(Map<String, Long> map) {
        Log.d("==ALPHA==", "monitor result: " + map);
    }

    public void fc(long times) {
        Log.d("==ALPHA==", "monitor time: " + times);
    }
}
