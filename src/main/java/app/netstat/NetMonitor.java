/*
 * Lazily creates one shared monitor that maps each speed listener to its sample, in a concurrent
 * map.
 */
package app.netstat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetMonitor {
    public Map<SpeedListener, SpeedSample> listeners = new ConcurrentHashMap<>();
    public static volatile NetMonitor instance = null;

    public static NetMonitor getInstance() {
        // Double-checked locking: the volatile field lets this unsynchronized check skip the lock
        // once the instance exists.
        if (instance == null) {
            synchronized (NetMonitor.class) {
                if (instance == null) {
                    instance = new NetMonitor();
                }
            }
        }
        return instance;
    }

}
