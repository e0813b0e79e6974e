/*
 * Sits between the AppsFlyer SDK and the app's own conversion listener. The two install-conversion
 * callbacks record the outcome through the AttrManager singleton's event logger. The first of them
 * to arrive sets the logger's fetched flag and posts an ActivateTask through HandlerDispatcher, so
 * activation is queued once whichever way conversion ends. Each callback then forwards its
 * arguments unchanged to the listener stored on the owning AppsFlyerTracker, if one is set.
 */
package app.attr;

import com.appsflyer.AppsFlyerConversionListener;

import app.packages.CommonUtils;
import app.attr.core.ActivateTask;

import app.attr.core2.HandlerDispatcher;

import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerListenerProxy implements AppsFlyerConversionListener {

    /**
     * The owner's listener is read on every callback, so a listener set on the tracker after this
     * proxy is built is still reached.
     */
    public final AppsFlyerTracker owner;

    public AppsFlyerListenerProxy(AppsFlyerTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        if (conversionData != null) {
            try {
                // The conversion map is turned into JSON once; that text is kept on the logger's
                // static info and also written to the config store under a fixed key.
                JSONObject jsonObject = new org.json.JSONObject(conversionData);
                AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.afAttrInfo = jsonObject.toString();
                AttrManager.SingletonHolder.INSTANCE.configStore.putValue("3cc7a099dc80c4ca0f8cd84c7bad2c2b", jsonObject.toString());
                CommonUtils.logInfo("Attr-1.2.8", conversionData.toString());
                AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("AF_SUCCESS", "Af success: " + conversionData, "info", false);
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            }
        }
        CommonUtils.logInfo("Attr-1.2.8", String.format("onInstallConversionDataLoaded: %s", conversionData));
        app.attr.core.AttrManager mgr = AttrManager.SingletonHolder.INSTANCE.eventLogger;
        // Whether conversion succeeded or failed, only the callback that finds fetched false posts
        // the activation task; later callbacks skip it.
        if (!mgr.fetched) {
            mgr.fetched = true;
            HandlerDispatcher.Holder.INSTANCE.postOrQueue(new ActivateTask(mgr), 0);
        }
        AppsFlyerConversionListener appsFlyerConversionListener = owner.listener;
        if (appsFlyerConversionListener != null) {
            appsFlyerConversionListener.onInstallConversionDataLoaded(conversionData);
        }
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        CommonUtils.logWarn("Attr-1.2.8", String.format("onInstallConversionFailure reason: %s", errorMessage));
        // A failure is reported as an event, but unlike success, no conversion data is stored.
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEvent("AF_CONVERSION_FAIL", errorMessage);
        app.attr.core.AttrManager mgr = AttrManager.SingletonHolder.INSTANCE.eventLogger;
        if (!mgr.fetched) {
            mgr.fetched = true;
            HandlerDispatcher.Holder.INSTANCE.postOrQueue(new ActivateTask(mgr), 0);
        }
        AppsFlyerConversionListener appsFlyerConversionListener = this.owner.listener;
        if (appsFlyerConversionListener != null) {
            appsFlyerConversionListener.onInstallConversionFailure(errorMessage);
        }
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        // App-open attribution is only logged and forwarded; it neither stores data nor triggers
        // activation.
        CommonUtils.logInfo("Attr-1.2.8", String.format("onAppOpenAttribution map: %s", conversionData));
        AppsFlyerConversionListener appsFlyerConversionListener = this.owner.listener;
        if (appsFlyerConversionListener != null) {
            appsFlyerConversionListener.onAppOpenAttribution(conversionData);
        }
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        CommonUtils.logInfo("Attr-1.2.8", String.format("onAttributionFailure reason: %s", errorMessage));
        AppsFlyerConversionListener appsFlyerConversionListener = this.owner.listener;
        if (appsFlyerConversionListener != null) {
            appsFlyerConversionListener.onAttributionFailure(errorMessage);
        }
    }
}
