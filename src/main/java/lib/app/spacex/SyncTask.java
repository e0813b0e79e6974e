/*
 * Worker-thread job queued by ExperimentManager.syncExperiments: it records the params, fetches
 * through the config service with a StateCallback, then clears syncing.
 */
package lib.app.spacex;

import java.util.Map;

import spacex.experiment.ExperimentConfigService;

public class SyncTask implements Runnable {
    public final ExperimentManager manager;
    public final Map params;

    public SyncTask(ExperimentManager manager, Map params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public void run() {
        manager.lastParams = params;
        ExperimentConfigService.getInstance().fetchExperiments(params, new StateCallback(this));
        // Clearing the flag here is what lets the next syncExperiments call queue a new task.
        manager.syncing.set(false);
    }

}
