/*
 * Holds the shared network state and starts the worker thread that registers the connectivity
 * receiver and refreshes that state. The thread is started only once per process. init uses
 * double-checked locking on the volatile initialized flag. Later callers get the cached connection
 * flag and type copied into their RuntimeStates. The first caller creates the thread, the handler
 * and the receiver, then posts the registration task.
 */
package network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.uc.datawings.runtime.RuntimeStates;

/**
 * 网络监控工具
 */
public class NetworkMonitor {

    public static Handler sHandler; // 网络相关的工作线程
    public static volatile boolean initialized; // 标记工作线程是否已创建
    public static HandlerThread handlerThread;
    public static BroadcastReceiver networkChangeReceiver;

    // 当前是否已经联网，默认为未联网
    public static boolean isConnected;
    // 网络连接类型
    public static int networkType;
    // 状态改变需要回调给 native：网络连接状态
    public static int connectivityNotifyType;
    // 状态改变需要回调给 native：网络连接类型
    public static int networkTypeNotifyType = 1;

    /**
     * 初始化网络监控；若已初始化，则直接填充缓存的网络状态
     */
    public static void init(Context context, RuntimeStates runtimes) {
        // The cached values can still be the defaults (false and 0) if the first refresh has not
        // yet run on the worker thread.
        if (initialized) {
            // 如果已经初始化过，则直接拿缓存的值
            runtimes.mIsNetworkConnected = isConnected;
            runtimes.mNetworkType = networkType;
            return;
        }
        synchronized (NetworkMonitor.class) {
            if (initialized) {
                return;
            }
            // 在单独的工作线程中处理网络状态
            handlerThread = new HandlerThread("dws_network_info");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            sHandler = new Handler(looper);
            // 初始化广播接收者
            networkChangeReceiver = new NetworkChangeReceiver();
            // 注册广播
            sHandler.post(new RegisterReceiverTask(context));
            // Set last, so a caller on the fast path never sees the flag before the handler and
            // receiver exist.
            initialized = true;
        }
    }
}
