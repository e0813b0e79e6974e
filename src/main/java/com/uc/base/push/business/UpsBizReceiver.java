/*
 * Unpacks an IPC message that was packed into a broadcast intent as a Bundle under
 * "buildin_key_pmessage" and forwards it through the ProcessClient singleton. A null intent, a
 * missing bundle or a bundle that fails to parse sends nothing.
 */
package com.uc.base.push.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;

/**
 * Class: com.uc.base.push.business.UpsBizReceiver,
 *
 * BroadcastReceiver that hands a process message packed in the intent to the process client.
 */
public class UpsBizReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle pmessageBundle = (Bundle) intent.getParcelableExtra("buildin_key_pmessage");
            Message2 msg = null;
            if (pmessageBundle != null) {
                try {
                    // A RuntimeException from parsing is printed and swallowed, which leaves msg
                    // null so the send below is skipped.
                    msg = Message2.fromBundle(pmessageBundle);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (msg != null) {
                ProcessClient.getInstance().sendMessage(msg);
            }
        }
    }

}
