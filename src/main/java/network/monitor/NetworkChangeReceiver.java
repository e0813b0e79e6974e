/*
 * Broadcast receiver that, on each connectivity broadcast, queues a network state refresh on the
 * network worker thread's handler.
 */
package network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context = context.getApplicationContext();
        // 将更新网络信息的任务放入工作线程中执行，所以这里使用 ApplicationContext 即可
        NetworkMonitor.sHandler.post(new NetworkStateUpdateTask(context));
    }
}
