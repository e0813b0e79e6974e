package com.uc.ud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the device keep-alive helpers (not rebuilt): the receiver of the hourly alarm
 * ("process.daemon.receiver.alarm"); it counts the alarms that reached it.
 */
public class UdReceiver extends BroadcastReceiver {
    public static int received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received++;
    }
}
