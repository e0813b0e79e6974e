/*
 * Handles Play Install Referrer connection setup results for an InstallReferrerFetcher. On success
 * it posts an InstallReferrerTask to HandlerDispatcher's logHandler, which reads the referrer on
 * that handler's thread. On an unsupported feature, an unavailable service or a disconnect, it
 * reports an event, schedules activation on the AttrManager singleton's logger and notifies each
 * listener held by the fetcher.
 */
package app.attr;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.alvoro.attr.sdk.AttrTracker;

import app.packages.CommonUtils;
import app.attr.core2.HandlerDispatcher;

public class InstallReferrerListener implements InstallReferrerStateListener {

    public final InstallReferrerFetcher owner;

    public InstallReferrerListener(InstallReferrerFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                CommonUtils.logInfo("Attr-1.2.8", "GoogleReferer status: OK");
                HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
                InstallReferrerTask task = new InstallReferrerTask(this, responseCode);
                // If logHandler is null the task is not posted: no referrer is read, nothing is
                // scheduled and no listener is told.
                if (dispatcher.logHandler != null) {
                    dispatcher.logHandler.postDelayed(task, 0L);
                }
                break;
            // Both error codes take the same path, so activation is still scheduled without a
            // referrer and each listener receives the code.
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEvent("GP_REFERER_FEATURE_NOT_SUPPORTED",
                        "GP_REFERER_FEATURE_NOT_SUPPORTED");
                AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
                for (AttrTracker.GPInstallRefererStateListener listener : this.owner.listeners) {
                    listener.error(responseCode);
                }
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEvent("GP_REFERER_SERVICE_UNAVAILABLE", "GP_REFERER_SERVICE_UNAVAILABLE");
                AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
                for (AttrTracker.GPInstallRefererStateListener listener : this.owner.listeners) {
                    listener.error(responseCode);
                }
                break;
            // Other codes, such as DEVELOPER_ERROR, cause no event, no activation and no listener
            // call.
            default:
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A disconnect gets its own event and calls disconnect rather than error on each listener.
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEvent("GP_REFERER_SERVICE_DISCONNECTED", "GP_REFERER_SERVICE_DISCONNECTED");
        AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
        for (AttrTracker.GPInstallRefererStateListener listener : this.owner.listeners) {
            listener.disconnect();
        }
    }
}
