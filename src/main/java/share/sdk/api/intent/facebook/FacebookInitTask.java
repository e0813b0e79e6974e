/*
 * Background job that queries the installed protocol versions from both Facebook packages'
 * providers and persists each set under its preference key. It then records the current time, so
 * the manager skips re-querying for a day.
 */
package share.sdk.api.intent.facebook;

import java.util.TreeSet;

public class FacebookInitTask implements Runnable{

    public final FacebookVersionManager owner;

    public FacebookInitTask(FacebookVersionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TreeSet katanaVersions = owner.queryProviderVersions(owner.mContext, "com.facebook.katana");
        owner.storeVersions(FacebookVersionManager.katanaVersionsKey, katanaVersions);
        TreeSet wakizashiVersions = owner.queryProviderVersions(owner.mContext, "com.facebook.wakizashi");
        owner.storeVersions(FacebookVersionManager.wakizashiVersionsKey, wakizashiVersions);
        // The timestamp is written last, so a run that fails part-way leaves the old check time
        // and triggers another query on the next manager construction.
        FacebookVersionManager.saveLastCheck(owner, FacebookVersionManager.lastCheckKey, System.currentTimeMillis());
    }
}
