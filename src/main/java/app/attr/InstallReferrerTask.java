/*
 * Runnable that reads the install referrer from the fetcher's Play client and stores it on the
 * AttrManager logger's static info. It then schedules activation and passes the details to each
 * registered listener. Whatever happens, it ends the client connection afterwards.
 */
package app.attr;

import com.android.installreferrer.api.ReferrerDetails;
import com.alvoro.attr.sdk.AttrTracker;

import app.packages.CommonUtils;

public class InstallReferrerTask implements Runnable {

    public final InstallReferrerListener referrerClient;
    public final int responseCode;

    public InstallReferrerTask(InstallReferrerListener referrerClient, int responseCode) {
        this.referrerClient = referrerClient;
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        try {
            ReferrerDetails response = referrerClient.owner.playClient.getInstallReferrer();
            String installReferer = response.getInstallReferrer();
            // Referrers longer than 2048 characters are cut to their first 2048 before logging and
            // storing; listeners still receive the full ReferrerDetails.
            if (installReferer != null && installReferer.length() > 2048) {
                installReferer = installReferer.substring(0, 2048);
            }
            CommonUtils.logInfo("Attr-1.2.8", "installReferer: " + installReferer);
            AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.gpAttrInfo = installReferer;
            AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
            for (AttrTracker.GPInstallRefererStateListener pListener : referrerClient.owner.listeners) {
                pListener.ok(this.responseCode, response);
            }
        } catch (Exception e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        } finally {
            // The referrer connection is closed once the task has finished with it.
            try {
                referrerClient.owner.playClient.endConnection();
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            }
        }
    }
}
