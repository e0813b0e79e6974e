/*
 * Gathers referrer data on two paths that both write into the singleton's static info.
 * fetchReferrer always registers a broadcast receiver first. It then connects to the Play install
 * referrer service only when the config switch is on and no GP data is stored yet, with results
 * going to referrerCallback. Both the broadcast path and a failed connection end in
 * scheduleActivate on the event logger.
 */
package app.attr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvoro.attr.sdk.AttrTracker;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import app.packages.CommonUtils;

/**
 * Collects install referrer data from the INSTALL_REFERRER broadcast and,
 * when the GP switch is on, from the Google Play install referrer service.
 */
public class InstallReferrerFetcher {

    /**
     * Built anew on each fetch that passes the switch and stored-data checks.
     */
    public InstallReferrerClient playClient;
    public ReferrerReceiver receiver;
    public ArrayList<AttrTracker.GPInstallRefererStateListener> listeners = new ArrayList<>();

    /**
     * Receives the Play connection results and is constructed with this fetcher.
     */
    public InstallReferrerStateListener referrerCallback = new InstallReferrerListener(this);

    public void fetchReferrer(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.vending.INSTALL_REFERRER");
        receiver = new ReferrerReceiver();
        // Registration happens before the switch check, so the broadcast path works even when the
        // GP switch is off, and each call registers a new receiver.
        context.registerReceiver(receiver,filter);

        if (!AttrManager.SingletonHolder.INSTANCE.configStore.shouldCollectGpReferrer()) {
            CommonUtils.logWarn("Attr-1.2.8", "gp switch is off");
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so the Play service is queried only
        // when no gpAttrInfo has been stored.
        if (!TextUtils.isEmpty(AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.gpAttrInfo)) {
            CommonUtils.logInfo("Attr-1.2.8", "has fetch GP data, no need to fetch again");
            return;
        }

        if (context == null) {
            // A null context fails with IllegalArgumentException instead of building a client.
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.playClient = InstallReferrerClient.newBuilder(context).build();

        }
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("GP_CONNECTION_START",
                "GP connection start", "info", false);
        try {
            playClient.startConnection(referrerCallback);
        } catch (Throwable e) {
            AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("CONNECT_GP_INSTALL_REFERER_FAIL",
                    e.toString(), "info", false);
            AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
        }

    }

    private class ReferrerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                CommonUtils.logInfo("Attr-1.2.8", "GPRefererReceiver onReceive:" + intent.getAction()
                        + " packageName:" + AccountHelper.getPackageName());
                // An intent without an explicit package has getPackage() null, so equals returns
                // false and the broadcast is ignored, as is any broadcast aimed at another
                // package.
                if (!AccountHelper.getPackageName().equals(intent.getPackage())) {
                    return;
                }

                // A broadcast with no extras stores nothing and schedules no activation.
                if (intent.getExtras() != null) {

                    Bundle extras = intent.getExtras();

                    Set<String> keys = extras.keySet();
                    JSONObject json = new JSONObject();
                    // The try wraps the whole loop, so an exception from put stops the copy while
                    // keeping the keys already added.
                    try {
                        for (String key : keys) {

                            Object value = extras.get(key);
                            json.put(key, value);
                        }
                    } catch (Exception e) {
                        CommonUtils.logWtf("Attr-1.2.8", "", e);
                    }
                    CommonUtils.logInfo("Attr-1.2.8", "GPRefererReceiver onReceive getExtras: "
                            + json.toString());
                    // This is stored as oldGpAttrInfo rather than gpAttrInfo, so it does not block
                    // the later Play service fetch.
                    AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.oldGpAttrInfo = json.toString();
                    AttrManager.SingletonHolder.INSTANCE.eventLogger.scheduleActivate();
                }
            }
        }
    }



}
