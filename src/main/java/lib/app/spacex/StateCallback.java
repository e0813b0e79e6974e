/*
 * Records the outcome of a SyncTask's fetch on its manager's NetworkMonitor state.
 */
package lib.app.spacex;

import app.net.http.FetchCallback;
import app.net.http.FetchError;
import app.net.http.NetworkMonitor;
import net.http.model.HttpResponse;

public class StateCallback implements FetchCallback {
    public final SyncTask task;

    public StateCallback(SyncTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(HttpResponse result) {
        task.manager.loader.state = NetworkMonitor.ConnectState.SUCCESS;
    }

    @Override
    public void onError(FetchError error) {
        NetworkMonitor loader = task.manager.loader;
        // Only INIT moves to FAIL, so an error never overwrites a SUCCESS, while onResponse sets
        // SUCCESS from any state.
        if (loader.state == NetworkMonitor.ConnectState.INIT) {
            loader.state = NetworkMonitor.ConnectState.FAIL;
        }
    }


}
