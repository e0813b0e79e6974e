/*
 * Reads the active network from ConnectivityManager and stores the connected flag and type in
 * NetworkMonitor. It then pushes any change to every DataWings environment that has an instance.
 * It runs on the NetworkMonitor worker thread, posted once after registration and again on each
 * connectivity broadcast.
 */
package network.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.datawings.DataWings;
import com.uc.datawings.DataWingsEnv;
import com.uc.datawings.runtime.RuntimeStates;

import java.util.Iterator;

/**
 * 该任务用于更新当前网络状态，和用户 Runtime 状态数据
 */
public final class NetworkStateUpdateTask implements Runnable {

    public final Context context;

    public NetworkStateUpdateTask(Context localContext) {
        context = localContext;
    }

    @Override
    public void run() {
        // If the service lookup or getActiveNetworkInfo fails, info stays null, so the state falls
        // back to disconnected with type 0.
        ConnectivityManager cm;
        NetworkInfo info = null;
        try {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable e) {
            cm = null;
            e.printStackTrace();
        }
        if (cm != null) {
            try {
                info = cm.getActiveNetworkInfo();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        int networkType = 0;
        if (info != null) {
            NetworkMonitor.isConnected = info.isConnected();
            networkType = info.getType();
        } else {
            NetworkMonitor.isConnected = false;
        }
        NetworkMonitor.networkType = networkType;

        Iterator<DataWingsEnv> envItor = DataWingsEnv.sEnvMap.values().iterator();
        DataWingsEnv env;
        DataWings dws;
        RuntimeStates runtimes;
        boolean connected;
        int type;
        // Each environment's RuntimeStates is compared field by field with the new values, and
        // native is notified only for a field that changed. For example, a type change while
        // staying connected sends only the type notification.
        while (envItor.hasNext()) {
            env = envItor.next();
            dws = env.getDataWings();
            if (dws == null) { // 可能尚未初始化，或初始化失败
                continue;
            }
            connected = NetworkMonitor.isConnected;
            runtimes = env.mRuntimeStates;
            if (connected != runtimes.mIsNetworkConnected) { // 当前联网状态有改变
                runtimes.mIsNetworkConnected = connected;
                dws.notifyRuntimeStatsChange(dws.instanceId,
                        NetworkMonitor.connectivityNotifyType);
            }
            type = NetworkMonitor.networkType;
            runtimes = env.mRuntimeStates;
            if (type != runtimes.mNetworkType) { // 当前网络类型有改变
                runtimes.mNetworkType = type;
                dws.notifyRuntimeStatsChange(dws.instanceId,
                        NetworkMonitor.networkTypeNotifyType);
            }
        }
    }
}
