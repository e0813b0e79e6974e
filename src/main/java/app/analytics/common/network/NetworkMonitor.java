/*
 * Keeps network-change listeners in a copy-on-write list, so adding or removing one never disturbs
 * an iteration already under way.
 */
package app.analytics.common.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The analytics service's listeners to network changes. */
public final class NetworkMonitor {
    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onNetworkDisconnected();

        void onNetworkConnected();
    }
}
