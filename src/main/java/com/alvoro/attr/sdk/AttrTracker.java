/*
 * Gives the host app a static entry point that configures endpoints and debug flags, fills shared
 * device info once and starts attribution tracking. initContext runs once per process, keyed on
 * AccountHelper.application being null, and init, setAppsFlyerKey and the other setters all write
 * process-wide state held by AttrConfig, AccountHelper, WsgUtils and the AttrManager singleton.
 * init picks a request signer, checks the utdid and optionally test-signs, then registers
 * lifecycle and network listeners, stores the listener and calls startTrack.
 */
package com.alvoro.attr.sdk;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.appsflyer.AppsFlyerConversionListener;
import com.alvoro.attr.sdk.logic.bean.OptionalData;
import com.alvoro.attr.sdk.util.NetworkChangeReceiver;
import com.alvoro.attr.sdk.util.WsgUtils;

import app.attr.AccountHelper;
import app.attr.AppsFlyerTracker;
import app.attr.AttrManager;
import app.attr.InstallReferrerFetcher;
import app.attr.config.AttrConfig;
import app.attr.core.InfoCollector;
import app.attr.core2.AlibabaSigner;
import app.attr.core2.HandlerDispatcher;
import app.attr.core2.SignerBase;
import app.attr.core2.TaobaoSigner;
import app.attr.model.DeviceInfo;
import app.attr.task.AttrLifecycleCallbacks;
import app.attr.task.AttrReportTask;
import app.packages.CommonUtils;

public class AttrTracker {
    /**
     * One shared instance, so init can unregister and re-register it and repeated init calls never
     * leave it registered twice.
     */
    public static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new AttrLifecycleCallbacks();

    @Keep
    public interface GPInstallRefererStateListener {
        /**
         * Called with a state code and the install referrer details; error and disconnect get only
         * the state, or nothing.
         */
        public void ok(int state, com.android.installreferrer.api.ReferrerDetails referrerDetails);

        public void error(int state);

        public void disconnect();
    }

    @Keep
    public interface OnAttrListener {
        void onAttrFail(String message);

        void onAttrFinish(String message);

        void onAttrSuccess(String result, String referrer, String extra);

        /**
         * Called from init, with the logged message, when the utdid is empty or the debug test
         * signature fails.
         */
        void onInitFail(String message);
    }

    @Keep
    public static void testMode(){
        // Overwrites the same endpoint field as setHost, so whichever of the two is called last
        // decides the endpoint.
        AttrConfig.endpointUrl = "http://attr-receive.test.example";
    }

    @Keep
    public static void setDebugable(boolean debug){
        AttrConfig.isDebug = debug;
    }

    @Keep
    public static void setEventMode(){
        AttrConfig.isTestEnv = true;
    }

    @Keep
    public static void setHost(String host){
        AttrConfig.endpointUrl = host;
    }

    public static void initContext(Application application) {
        // Only the first call with no stored application does anything; later calls return at once
        // even with another Application.
        if (AccountHelper.application == null) {
            AccountHelper.application = application;
            HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
            AttrReportTask task = new AttrReportTask();
            // The report task is posted with no delay, and is dropped if the dispatcher has no log
            // handler yet.
            if (dispatcher.logHandler != null) {
                dispatcher.logHandler.postDelayed(task, 0L);
            }
            DeviceInfo deviceInfo = AttrManager.SingletonHolder.INSTANCE.eventLogger.info.optionalInfo;
            // Any exception while reading device details is logged and swallowed, so the fields
            // already set stay set and the rest stay as they were.
            try {
                //set android id
                deviceInfo.androidId = Settings.System.getString(AccountHelper.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                //set packageName
                deviceInfo.packageName = AccountHelper.getPackageName();
                //set version
                if (AccountHelper.versionName == null) {
                    try {
                        PackageManager manager = AccountHelper.getContext().getPackageManager();
                        if (null != manager) {
                            PackageInfo pkgInfo = manager.getPackageInfo(AccountHelper.getPackageName(), 0);
                            AccountHelper.versionName = pkgInfo.versionName;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        CommonUtils.logWtf("Attr-1.2.8", "", e);
                    }
                }
                deviceInfo.appVersion = AccountHelper.versionName;
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            }

        }
    }

    /**
     * Init method
     */

    @Keep
    public static void init(Application application, String utdid, int wsgVersion, String appKey, int apiLv, String appSecret, final OptionalData optionalData, final OnAttrListener listener) {
        // A null application returns silently, without calling the listener.
        if (null == application) {
            return;
        }
        // Sets AccountHelper.application and fills the shared device info before the signer and
        // reports below, and does nothing if an earlier call already set the application.
        initContext(application);
        SignerBase signer;
        // Version 3 builds a signer from both key and secret, version 2 uses the key alone; any
        // other value logs an error and leaves the signer null, yet init goes on.
        switch (wsgVersion){
            case WsgUtils.WSG_VERSION_3:
                signer = new AlibabaSigner(application, appKey, appSecret);
                break;
            case WsgUtils.WSG_VERSION_2:
                signer = new TaobaoSigner(application, appKey);
                break;
            default:
                Log.e("ERROR", "[ERROR] Wrong version! only WSG_VERSION_2 or WSG_VERSION_3 work!");
                signer = null;
        }
        // The signer and apiLv are stored before the utdid check, so they stay set even if init
        // fails below.
        WsgUtils.SingletonHolder.instance.setSigner(signer);
        WsgUtils.SingletonHolder.instance.setVersion(apiLv);
        if (TextUtils.isEmpty(utdid)) {
            AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("UTDID_ERROR", "Utdid is empty", "error", true);
            CommonUtils.logError("Attr-1.2.8", "Init fail: Utdid must not be empty");
            if (null != listener) {
                listener.onInitFail("Init fail: Utdid must not be empty");
            }
            return;
        }
        InfoCollector infoCollector = AttrManager.SingletonHolder.INSTANCE.eventLogger.info;
        infoCollector.optionalInfo.utdid = utdid;
        if (optionalData != null) {
            infoCollector.applyOptionalData(optionalData);
        }
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("INIT_START", "Init start", "info", true);
        // The test signature runs only in debug mode and only with a signer; a null signature ends
        // init with onInitFail.
        if (AttrConfig.isDebug && null != signer && null == signer.sign("test")) {
            AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("WSG_ERROR", "Wsg fail", "error", true);
            CommonUtils.logError("Attr-1.2.8", "Init fail: Wsg sign failed. Please check your wsg settings");
            if (null != listener) {
                listener.onInitFail("Init fail: Wsg sign failed. Please check your wsg settings");
            }
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        AttrManager manager = AttrManager.SingletonHolder.INSTANCE;
        // The receiver is created and registered once per process for the three connectivity and
        // Wi-Fi actions.
        if (manager.networkReceiver == null) {
            manager.networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            application.registerReceiver(manager.networkReceiver, filter);
        }
        //Init callback
        AttrManager.SingletonHolder.INSTANCE.eventLogger.components.getAttrService().listener = listener;
        CommonUtils.logInfo("Attr-1.2.8", "Attr init success");
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("INIT_END", "Init end", "end", true);
        // Tracking starts only after the listener is attached, so callbacks raised by startTrack
        // can reach it.
        AttrManager.SingletonHolder.INSTANCE.startTrack();
    }

    /**
     * Only for GP install privacy
     */
    @Keep
    public static void addInstallReferrerStateListener(GPInstallRefererStateListener listener) {
        AttrManager manager = AttrManager.SingletonHolder.INSTANCE;
        // Only the first call creates the fetcher and adds its listener; listeners passed in later
        // calls are not added.
        if (manager.referrerFetcher == null) {
            manager.referrerFetcher = new InstallReferrerFetcher();
            manager.referrerFetcher.listeners.add(listener);
        }
    }

    @Keep
    public static void setAppsFlyerKey(Application application, String appsKey, AppsFlyerConversionListener conversionListener){
        // A null key or application returns without creating anything.
        if (null == appsKey || null==application) {
            return;
        }
        initContext(application);
        AttrManager manager = AttrManager.SingletonHolder.INSTANCE;
        // The tracker is built once, so a later call with another key or conversion listener has
        // no effect.
        if (manager.trackState == null) {
            manager.trackState = new AppsFlyerTracker();
            manager.trackState.init(application, appsKey, conversionListener);
        }
    }
}
