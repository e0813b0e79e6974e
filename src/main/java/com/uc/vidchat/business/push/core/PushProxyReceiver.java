/*
 * Relays broadcasts to the process messaging layer. It unpacks a Bundle stored under
 * "buildin_key_pmessage", rebuilds a Message2 from it and sends it through the ProcessClient
 * singleton.
 */
package com.uc.vidchat.business.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;

public final class PushProxyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Parcelable bundle = intent.getParcelableExtra("buildin_key_pmessage");
            // A missing extra or one that is not a Bundle is ignored without sending anything.
            if (bundle instanceof Bundle) {
                try {
                    Message2 message = Message2.fromBundle((Bundle) bundle);
                    ProcessClient.getInstance().sendMessage(message);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
