// Stand-in for the AppsFlyer attribution SDK (not served). startTracking hands the listener the
// conversion data that a run or test set in conversionData, or a conversion failure when none is
// set; nothing is sent anywhere.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The conversion data of this install, as the attribution service would report it. */
    public static volatile Map<String, String> conversionData;

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = key;
        this.listener = conversionListener;
        return this;
    }

    public void setCollectIMEI(boolean collect) {
        this.collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        this.collectAndroidId = collect;
    }

    public void startTracking(Application application) {
        AppsFlyerConversionListener target = listener;
        if (target == null) {
            return;
        }
        Map<String, String> data = conversionData;
        if (devKey == null || data == null) {
            target.onInstallConversionFailure("no conversion data");
        } else {
            target.onInstallConversionDataLoaded(new HashMap<>(data));
        }
    }
}
