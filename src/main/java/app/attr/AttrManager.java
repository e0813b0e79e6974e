/*
 * Starts and drives the attribution flow. startTrack posts a StartTrackTask to the shared
 * HandlerDispatcher, and that task either calls track() or fetches config first. When configStore
 * is not yet activated, track() caches the channel read from the APK, starts the install referrer
 * fetch, may record the advertising ID, and then schedules a FirstActivateTask after a
 * configurable delay. Once activated, it instead notifies the attribution listener with
 * getAttrResult() and uploads DAU. InstallReferrerFetcher reaches this state through
 * SingletonHolder.INSTANCE.
 */
package app.attr;

import android.content.Context;
import android.os.Message;

import com.alvoro.attr.sdk.AttrTracker;

import java.util.HashMap;
import java.util.Map;

import app.attr.core2.AttrCache;
import app.attr.core2.HandlerDispatcher;
import app.attr.model.DeviceInfo;
import app.attr.core.ServiceRegistry;
import app.packages.CommonUtils;
import attr.activate.task.DauUploader;

public class AttrManager {
    public app.attr.common.SdkUtils utils;
    public AppsFlyerTracker trackState;
    /**
     * Holds the collected device info (info.staticInfo, info.optionalInfo) and the components
     * registry whose services this class and the tasks call into.
     */
    public app.attr.core.AttrManager eventLogger = new app.attr.core.AttrManager();
    /**
     * Supplies the activation flag, the config switches and delays read by track(), and the cached
     * values that getAttrResult() returns.
     */
    public AttrCache configStore = new AttrCache();
    /**
     * Created lazily on the first non-activated track() and reused on later calls.
     */
    public InstallReferrerFetcher referrerFetcher;
    public com.alvoro.attr.sdk.util.NetworkChangeReceiver networkReceiver;

    public void startTrack() {
        CommonUtils.logInfo("Attr-1.2.8", "startTrack");
        HandlerDispatcher.Holder.INSTANCE.postOrQueue(new StartTrackTask(this), 0L);

    }


    public void track() {
        // The activation flag alone picks the branch: not activated means collecting data and
        // scheduling activation, activated means reporting the result.
        if (!configStore.isActivated()) {
            CommonUtils.logInfo("Attr-1.2.8", "fetch activated...");
            eventLogger
                    .reportEventRecord("TRACK", "Track to fetch attr info", "info",
                            false);
            try {
                // 将apk包中的渠道号读取出来并缓存
                eventLogger.info.staticInfo.apkAttrInfo = new ApkChannelReader().readChannelFromApk(
                        AccountHelper.getContext());
                if (referrerFetcher == null) {
                    referrerFetcher = new InstallReferrerFetcher();
                }
                referrerFetcher.fetchReferrer(AccountHelper.getContext());
                // This switch defaults to true when the key is absent, so the advertising ID is
                // queried unless config turns it off.
                if (configStore.getBoolean("adcbd4f6c3fd866c6f2a1dd0c6b21206", true)) {

                    DeviceInfo info = eventLogger.info.optionalInfo;
                    AdvertisingIdClient adIdClient = new AdvertisingIdClient();
                    Context context = AccountHelper.getContext();
                    AdvertisingIdClient.AdIdInfo adIdInfo = null;
                    // An advertising ID failure is caught here so that the channel and referrer
                    // work already done still stands, and adid ends up null.
                    try {
                        adIdInfo = adIdClient.queryAdvertisingId(context);
                    } catch (Throwable e) {
                        CommonUtils.logWtf("Attr-1.2.8", "", e);
                        SingletonHolder.INSTANCE.eventLogger.reportEvent("ADID_GOOGLE_PLAY_CONNECT_FAIL",
                                "cannot connect to Google Play");
                    }

                    info.adid = adIdInfo != null ? adIdInfo.advertisingId : null;
                }

            } catch (Exception e) {
                // A failure while reading the channel or fetching the referrer is only logged, so
                // the first activation below is still scheduled.
                CommonUtils.logWarn("Attr-1.2.8", "", e);
            }
            // The default is 10000 ms, so without a configured value activation runs about 10
            // seconds after this call.
            final long firstActivateDelay = configStore.getLong("35572e2b320ac948dba387fe81994e27", 10000L);
            eventLogger.reportEventRecord("FIRST_ACTIVATE_AFTER_SECONDS",
                    "First Activate after " + firstActivateDelay + "ms", "info", false);
            HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
            FirstActivateTask firstActivateTask = new FirstActivateTask(this);
            // If the log handler is null, this call schedules no activation.
            if (dispatcher.logHandler != null) {
                Message message = Message.obtain(dispatcher.logHandler, firstActivateTask);
                message.what = 100;
                dispatcher.logHandler.sendMessageDelayed(message, firstActivateDelay);
            }
        } else {
            eventLogger
                    .reportEventRecord("STOP_TRACK_HAS_RESULT", "Stop track for has result", "info",
                            true);
            AttrTracker.OnAttrListener attrListener = eventLogger.components
                    .getAttrService().listener;
            // The listener is optional, and with none registered only the event record and the DAU
            // upload happen.
            if (attrListener != null) {
                attrListener.onAttrFinish("Attr finish for having result. result: "
                        + getAttrResult());
            }
            final ServiceRegistry services = eventLogger.components;
            // The DAU uploader is created on first use and kept in the registry for later calls.
            if (services.dauService == null) {
                services.dauService = new DauUploader(services.info);
            }
            services.dauService.uploadDau();
        }
    }

    /**
     * Returns null until activated, and otherwise a map with exactly the keys pub, subpub and
     * attr_type. Missing cache entries become "", and a cached value that is not a String would
     * throw ClassCastException.
     */
    public Map<String, String> getAttrResult() {
        if (configStore.isActivated()) {
            Map<String, String> map = new HashMap<>(3);
            Object pub = configStore.cache.get("9aba7127268ef2f384fdc95498c7bb1a");
            map.put("pub", pub != null ? (String) pub : "");
            Object subpub = configStore.cache.get("62dfa805efe356cf3373efe51c6c09fb");
            map.put("subpub", subpub != null ? (String) subpub : "");
            Object attrType = configStore.cache.get("9db0d717edb12b7f5964378c2fc0082c");
            map.put("attr_type", attrType != null ? (String) attrType : "");
            return map;
        } else {
            return null;
        }
    }

    /**
     * The holder class is initialised on first access to INSTANCE, which creates the single
     * manager lazily.
     */
    public static class SingletonHolder {
        public static final AttrManager INSTANCE = new AttrManager();
    }
}
