package com.uc.vidchat;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.analytics.AnalyticsManager;
import app.analytics2.AnalyticsParams;
import app.analytics2.AnalyticsUploader;
import app.crash.CrashHandler;
import app.crash.CrashReporter;
import app.di.AudioControllerModule;
import app.di.DatabaseModule;
import app.di.NetworkModule;
import app.di.SystemServiceProvider;
import app.di.VidchatComponent;
import app.packages.CommonUtils;

import com.uc.datawings.DataWingsEnv;
import com.uc.vidchat.app.AppLifecycleManager;

import g.a.AndroidInjector;
import g.a.DaggerApplication;

import push.channel.shell.PushClient;

/**
 * The application: builds the injection graph and starts, in every process, the parts that the
 * code expects to be running (app context, crash handling, data recording and analytics, the
 * message bus hosts through the push client, and the foreground/background events).
 */
public class VidchatApp extends DaggerApplication {

    @Override
    public AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return new VidchatComponent(new SystemServiceProvider(), new NetworkModule(), new DatabaseModule(), new AudioControllerModule(), this, null);
    }

    @Override
    public void onCreate() {
        // The helpers read the app context from here (ExoCacheHolder, prefs, process checks).
        CommonUtils.setAppContext(this);
        super.onCreate();
        CrashHandler.INSTANCE.init(this, false, 3000L);
        CrashReporter.init(this);
        DataWingsEnv.initGlobal(this, new DataWingsEnv.GlobalEnvBuilder().setDebug(false));
        AnalyticsParams params = new AnalyticsParams();
        AnalyticsManager.INSTANCE.init(this, AnalyticsManager.defaultAppKey, params, params, new AnalyticsUploader(), false);
        PushClient.initialize(this, false);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleManager());
    }
}
