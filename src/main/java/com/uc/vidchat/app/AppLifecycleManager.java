/*
 * On a lifecycle start event it sends business message 1011 through the ProcessClient singleton,
 * reports an analytics custom hit, records that a start has happened and sets StateFlags.initFlag
 * to true. On a stop event it sends business message 1012 and sets the same flag to false. The
 * hasForegrounded field is the only state kept between calls.
 */
package com.uc.vidchat.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import app.packages.CommonUtils;
import app.observer.StateFlags;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.feed.proto.MainProcess;

import java.util.HashMap;
import java.util.Map;

public final class AppLifecycleManager implements LifecycleObserver {

    /**
     * Set only after the analytics hit is sent, so the first start reads it as false, and it never
     * returns to false once a start event has run.
     */
    public boolean hasForegrounded;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForeground() {
        Message2 foregroundMessage =
                Message2.obtainBusinessMessage((short) 1011,
                        MainProcess.getDescriptor(), MainProcess.getDescriptor());
        ProcessClient.getInstance().sendMessage(foregroundMessage);

        Map<String, String> properties = new HashMap<>();
        properties.put("ev_ct", "application");
        String spm = CommonUtils.buildDefaultKey("unknown");
        properties.put("spm", spm);
        // "1" on the first foreground, "2" on later ones
        properties.put("type", hasForegrounded ? "2" : "1");
        UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(
                "page_vidchat_unknown", 1012,
                "", "", "", properties);
        UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
        hasForegrounded = true;
        // Start and stop events both write this flag, so its value follows whichever event came
        // last.
        StateFlags.initFlag.accept(true);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackground() {
        Message2 backgroundMessage =
                Message2.obtainBusinessMessage((short) 1012,
                        MainProcess.getDescriptor(), MainProcess.getDescriptor());
        ProcessClient.getInstance().sendMessage(backgroundMessage);
        StateFlags.initFlag.accept(false);
    }
}
