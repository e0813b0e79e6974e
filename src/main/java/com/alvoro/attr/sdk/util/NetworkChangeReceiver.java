package com.alvoro.attr.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.core2.HandlerDispatcher;

/**
 * Registered by AttrTracker.init for connectivity changes: once the network is back, a kept
 * activation is sent again and saved events are uploaded.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccountHelper.isNetworkConnected(context)) {
            return;
        }
        HandlerDispatcher.Holder.INSTANCE.postOrQueue(new Runnable() {
            @Override
            public void run() {
                AttrManager manager = AttrManager.SingletonHolder.INSTANCE;
                manager.eventLogger.components.getAttrService().retryActivateOnStop();
                if (manager.eventLogger.components.eventService != null) {
                    manager.eventLogger.components.eventService.restoreEvents();
                }
            }
        }, 0L);
    }
}
