package com.uc.vidchat;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.analytics.AnalyticsManager;
import app.analytics2.AnalyticsParams;
import app.analytics2.AnalyticsUploader;
import app.attr.config.AttrConfig;
import app.attribution.AttrCallback;
import app.attribution.AttrReporter;
import app.attribution.ReferrerCallback;
import app.battery.BatteryMonitor;
import app.battery.BatteryReceiver;
import app.config2.DynamicConfig;
import app.crash.CrashHandler;
import app.crash.CrashReporter;
import app.di.AudioControllerModule;
import app.di.DatabaseModule;
import app.di.NetworkModule;
import app.di.SystemServiceProvider;
import app.di.VidchatComponent;
import app.net.http2.HttpClientHolder;
import app.packages.CommonUtils;
import app.perf.PerfEventReporter;
import app.process2.ProcessState;
import app.security2.SecureCipher;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.util.WsgUtils;

import com.uc.datawings.DataWingsEnv;
import com.uc.vidchat.app.AppLifecycleManager;

import f.r.e.network.RetrofitManager;

import g.a.AndroidInjector;
import g.a.DaggerApplication;

import java.io.File;

import push.channel.shell.PushClient;

import ulog.impl.LogOptions;
import ulog.impl.ULogSetup;

/**
 * The application: builds the injection graph and starts, in every process, the parts that the
 * code expects to be running (app context, logging, crash handling, the security wrapper, the
 * Retrofit client, data recording and analytics, the message bus hosts through the push client,
 * install attribution and the battery and performance monitor in the main process, and the
 * foreground/background events).
 */
public class VidchatApp extends DaggerApplication {

    @Override
    public AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return new VidchatComponent(new SystemServiceProvider(), new NetworkModule(), new DatabaseModule(), new AudioControllerModule(), this, null);
    }

    @Override
    public void onCreate() {
        // The helpers read the app context from here (ExoCacheHolder, prefs, process checks).
        CommonUtils.appContext = this;
        super.onCreate();
        // Log files under the app's own dirs; 2 is the info level (6 would silence every level).
        ULogSetup.init(new ULogSetup(this, true, !CommonUtils.isReleaseBuild(), 10L * 1024 * 1024, 0, 2, "vidchat",
                new File(getFilesDir(), "ulog").getPath(), new File(getCacheDir(), "ulog").getPath(), "", true, new LogOptions()));
        CrashHandler.INSTANCE.init(this, false, 3000L);
        CrashReporter.init(this);
        SecureCipher.Codec.init(this, null, CommonUtils.isReleaseBuild());
        // Retrofit builds its clients from this holder (RetrofitManager.createRetrofit).
        RetrofitManager.setNetworkClient(RetrofitManager.Companion.getInstance(), new HttpClientHolder());
        DataWingsEnv.initGlobal(this, new DataWingsEnv.GlobalEnvBuilder().setDebug(false));
        AnalyticsParams params = new AnalyticsParams();
        AnalyticsManager.INSTANCE.init(this, AnalyticsManager.defaultAppKey, params, params, new AnalyticsUploader(), false);
        PushClient.initialize(this, false);
        if (ProcessState.isMainProcess()) {
            // Install attribution, signed as the app's own requests are (SecureCipher's key code, also
            // the signature's version prefix, and auth code); its server comes from the settings.
            AttrTracker.setHost(DynamicConfig.Companion.get("attr_sdk_host", AttrConfig.endpointUrl));
            AttrTracker.addInstallReferrerStateListener(new ReferrerCallback());
            AttrTracker.init(this, app.util.CommonUtils.getUtdid(this), WsgUtils.WSG_VERSION_3, String.valueOf(SecureCipher.keyCode),
                    SecureCipher.keyCode, SecureCipher.authCode, null, new AttrCallback(new AttrReporter(), params.getChannel()));
            // The battery and performance monitor follows this process's screens and the battery,
            // and reports through PerfEventReporter.
            BatteryMonitor monitor = new BatteryMonitor(this);
            monitor.listeners.add(new PerfEventReporter());
            registerActivityLifecycleCallbacks(monitor.activityMonitor);
            registerReceiver(new BatteryReceiver(monitor), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleManager());
    }
}
