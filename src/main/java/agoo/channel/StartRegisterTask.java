/*
 * Runnable that calls registerMain with the context and params captured at construction, so main
 * registration can run on a TaskExecutor thread. The AgooChannel argument is ignored.
 */
package agoo.channel;

import android.content.Context;
import android.util.Log;

import cn.uc.com.pushchannel.agoo.AgooParams;

public class StartRegisterTask implements Runnable {
    public final Context context;
    public final AgooParams params;

    public StartRegisterTask(AgooChannel agooChannel, Context context, AgooParams params) {
        this.context = context;
        this.params = params;
    }

    @Override
    public void run() {
        Log.i("channel_agoo", "registerAccsForMain: start");
        AgooChannel.registerMain(this.context, this.params);
        Log.i("channel_agoo", "registerAccsForMain: end");
    }
}
