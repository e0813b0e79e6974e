/*
 * Shares connection state, a manager and a retry timestamp with the NetworkChangeReceiver it
 * creates bound to itself. registerNetworkReceiver subscribes that receiver to connectivity-change
 * broadcasts on the SpacexEnv context at most once; registered is set only after registration
 * succeeds, so a failed or context-less attempt can be repeated.
 */
package app.net.http;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import lib.app.spacex.SpacexEnv;
import lib.app.spacex.log.SpaceLog;

public class NetworkMonitor {
    public boolean registered = false;
    public BroadcastReceiver receiver;
    public ConnectState state = ConnectState.INIT;
    public FetchHandler manager;

    /**
     * Milliseconds of the receiver's last sync attempt; 0 until the first.
     */
    public long lastCheckTime;

    public NetworkMonitor(FetchHandler manager) {
        this.receiver = new NetworkChangeReceiver(this);
        this.manager = manager;

    }

    public enum ConnectState {
        INIT,
        FAIL,
        SUCCESS
    }

    public void registerNetworkReceiver() {
        SpaceLog.debug("Spacex", "registerNetworkReceiver");
        if (SpacexEnv.getInstance().getContext() != null && !this.registered) {
            try {
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                SpacexEnv.getInstance().getContext().registerReceiver(this.receiver, intentFilter);
                this.registered = true;
            } catch (Throwable e) {
                SpaceLog.error("Spacex", e.getMessage(), e);
            }
        }
    }

}
