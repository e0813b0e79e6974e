/*
 * Runs agoo registration again on a worker thread each time it is started with an intent.
 * startRebind points the given intent at this service and starts it, and it swallows a failed
 * start. onHandleIntent then builds fresh AgooParams from the channel's params holder and queues a
 * StartRegisterTask on the channel's executor. It creates that executor when none is set yet.
 */
package cn.uc.com.pushchannel.agoo;

import android.content.Context;
import android.util.Log;

import cn.uc.com.pushchannel.core.utils.component.IntentServiceEx;

import agoo.channel.SingleThreadExecutor;
import agoo.channel.StartRegisterTask;
import agoo.channel.AgooChannel;

import push.channel.shell.AgooParamsFactory;

public class TaobaoRebindService extends IntentServiceEx {

    public TaobaoRebindService () {
        // IntentService uses this name for its worker thread.
        super("channel_agoo");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_NOT_STICKY stops the system from restarting the service with a null intent after
        // it is killed.
        return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onHandleIntent(android.content.Intent intent) {

        // A null intent is skipped, so no registration runs for it.
        if (intent != null) {

            String action = intent.getAction();

            Log.i("channel_agoo","TaobaoRebindService:onHandleIntent:" + action);

            AgooChannel channel = AgooChannel.mInstance;
            Context applicationContext = getApplicationContext();
            // The holder is cast to AgooParamsFactory and its result to AgooParams, so a holder of
            // any other type throws ClassCastException here.
            AgooParams params = (AgooParams) ((AgooParamsFactory) channel.paramsHolder).create();
            Log.i("channel_agoo", "registerAccsForMain---");
            // The executor is stored on the channel, so it is made only once and later calls reuse
            // it.
            if (channel.taskExecutor == null) {
                channel.taskExecutor = new SingleThreadExecutor(channel);
            }
            channel.taskExecutor.execute(new StartRegisterTask(channel, applicationContext, params));
        }
    }

    public static void startRebind(android.content.Context ctx, android.content.Intent intent) {
        // setClass replaces whatever component the caller's intent named, so only its action and
        // extras carry through.
        intent.setClass(ctx, TaobaoRebindService.class);

        try {
            // startService can throw, for example when a background start is not allowed. The
            // error is printed and startRebind returns normally.
            ctx.startService(intent);
        }catch(Throwable t){
            t.printStackTrace();
        }
    }
}
