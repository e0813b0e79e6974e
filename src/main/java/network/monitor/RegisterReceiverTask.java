/*
 * Runs on the network worker thread. It registers the shared receiver for connectivity broadcasts
 * on the application context, then queues an immediate state refresh.
 */
package network.monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public final class RegisterReceiverTask implements Runnable {

    public final Context context;

    public RegisterReceiverTask(Context localContext) {
        context = localContext;
    }

    @Override
    public void run() {
        Context appContext = context.getApplicationContext();
        try { // 注册广播
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.getApplicationContext().registerReceiver(NetworkMonitor.networkChangeReceiver, filter);
        } catch (Throwable e) {
            // A registration failure is only logged, and the refresh below still runs, so the
            // first state is filled in even without broadcasts.
            e.printStackTrace();
        }
        // 在注册完广播后，立即填充一次网络数据
        NetworkMonitor.sHandler.post(new NetworkStateUpdateTask(appContext));
    }
}
