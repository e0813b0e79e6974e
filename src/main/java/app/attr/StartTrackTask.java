/*
 * Runs after AttrManager.startTrack: it refreshes the umid token, then tracks at once if the last
 * tracked time is recent, and otherwise fetches config first.
 */
package app.attr;

import app.attr.core.ServiceRegistry;
import app.packages.CommonUtils;
import attr.activate.task.ConfigFetcher;

public class StartTrackTask implements Runnable {
    public final AttrManager manager;

    public StartTrackTask(AttrManager manager){

        this.manager = manager;
    }

    @Override
    public void run() {
        manager.eventLogger
                .reportEventRecord("GET_UMIDTOKEN_START",
                        "Get umidToken start", "info",false);
        AccountHelper.refreshUmidToken();
        // The stored time is in milliseconds, and the default of 0 makes the difference huge,
        // which sends a missing value to the config branch.
        final long lastTrackTime = manager.configStore.getLong("74513117d926646aa8fe3bffb7583f2e",0L);
        // 1,800,000 ms is 30 minutes. For example, a last time 5 minutes ago gives 300,000, so
        // track() runs now.
        if (System.currentTimeMillis() - lastTrackTime < 1800000L) {
            manager.eventLogger
                    .reportEventRecord("START_TRACK_WITHIN_THRESHOLD",
                            "Start track in 10 min. attrResult: " + manager.getAttrResult(),
                            "info",false);
            manager.track();

        } else {
            CommonUtils.logInfo("Attr-1.2.8", "get switch first...");
            manager.eventLogger
                    .reportEventRecord("GET_CONFIG_MORE_THAN_10_MIN",
                            "Get config after check 10min interval", "info",
                            false);
            final ServiceRegistry services = manager.eventLogger.components;
            // The config fetcher is created on first use and kept in the registry.
            if (services.configService == null) {
                services.configService = new ConfigFetcher(services.info);
            }
            services.configService.fetchConfig();
        }
    }
}
