/*
 * Reacts to broadcasts by checking for a connected active network, which it tries only when the
 * process holds the network-state permission, and goes on only for a connectivity-change broadcast
 * while connected. Then, if the shared NetworkMonitor is in FAIL and has a manager, it calls
 * syncExperiments with that manager's lastParams, at most once per 5 seconds. State, manager and
 * throttle time all live on the monitor, which this receiver reads and writes directly.
 */
package app.net.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;

import lib.app.spacex.ExperimentManager;
import lib.app.spacex.log.SpaceLog;

public class NetworkChangeReceiver extends BroadcastReceiver{
    private final NetworkMonitor monitor;

    public NetworkChangeReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = false;
        if (context != null) {
            boolean hasPermission = false;
            try {
                // Any result but PERMISSION_DENIED counts as granted.
                hasPermission = (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_DENIED) ? true : false;
            } catch (RuntimeException ignored) {
            }
            if (hasPermission) {
                try {
                    // A null active network throws NullPointerException, which is caught, leaving
                    // connected false.
                    connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
                } catch (RuntimeException ignored) {
                }
            }
        }
        if (!connected || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // lastCheckTime starts at 0, so the first retry is never throttled. A manager that is not
        // an ExperimentManager fails the cast and is only logged.
        if (this.monitor.state == NetworkMonitor.ConnectState.FAIL && this.monitor.manager != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: with lastCheckTime 10000 and now 13000 the gap is 3000, so this
                // returns; at 15000 the gap is 5000 and the sync goes ahead.
                if (currentTimeMillis - this.monitor.lastCheckTime < 5000) {
                    return;
                }
                // Recording the time before the sync means a sync that throws still throttles the
                // next attempt.
                this.monitor.lastCheckTime = currentTimeMillis;
                ExperimentManager client = (ExperimentManager) this.monitor.manager;
                client.syncExperiments(client.lastParams);
            } catch (Exception e) {
                SpaceLog.error("Spacex", e.getMessage(), e);
            }
        }
    }
}
