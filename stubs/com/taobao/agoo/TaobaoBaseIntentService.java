package com.taobao.agoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The service the SDK hands each push message to: a run starts it with an intent holding the
 * message extras ("body", "id", "task_id"), and onMessage gets that intent.
 */
public abstract class TaobaoBaseIntentService extends Service {

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
