/*
 * Starts AppsFlyer tracking for the application, registering its own AppsFlyerListenerProxy with
 * the SDK and keeping the caller's listener for that proxy to forward to.
 */
package app.attr;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import app.packages.CommonUtils;

public class AppsFlyerTracker {
    public AppsFlyerConversionListener listener;
    public AppsFlyerConversionListener proxyListener = new AppsFlyerListenerProxy(this);

    public void init(Application mApplication, String pKey, AppsFlyerConversionListener pListener) {
        // With an empty or null key nothing is initialized and the caller's listener is not
        // stored.
        if (TextUtils.isEmpty(pKey)) {
            CommonUtils.logWarn("Attr-1.2.8", "AppsFlyer key is empty.");
            return;
        }
        // Stored before the SDK starts, so callbacks reaching the proxy can already forward to it.
        this.listener = pListener;
        try {
            AppsFlyerLib.getInstance().init(pKey, this.proxyListener, mApplication.getApplicationContext());
            // These collection settings are applied between init and startTracking, so they are in
            // place when tracking begins.
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("AF_STARTTRACKING", "AF start", "info", false);
            AppsFlyerLib.getInstance().startTracking(mApplication);
        } catch (Throwable e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }
    }
}
