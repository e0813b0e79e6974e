package com.uc.vidchat;

import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import app.attr.AttrServer;
import app.config2.DynamicConfig;
import app.packages.CommonUtils;

/**
 * The app as tests start it: this host has no Google Play services, so the advertising-id
 * service can't be bound (on a device without them bindService fails the same way). A device
 * always has an Android id; Robolectric's settings start without one. Its attribution server is
 * a loopback one; the analytics log host and the debug screen's CMS hosts point at a closed
 * loopback port.
 */
public class TestVidchatApp extends VidchatApp {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        CommonUtils.appContext = this;
        DynamicConfig.Companion.set("attr_sdk_host", AttrServer.newProcess());
        // Nothing listens there: uploads and environment switches a test doesn't serve itself fail here.
        for (String host : new String[]{"log_url", "debug_cms_host", "debug_cms_staging_host"}) {
            DynamicConfig.Companion.set(host, "http://127.0.0.1:9");
        }
        super.onCreate();
    }
}
