/*
 * UpdateScheduler chooses the upload interval for the INTERVAL policy and reacts to network
 * changes. Its constructor registers it with NetworkMonitor, so each connect or disconnect
 * recomputes the interval from configuration and calls start() when the result differs from
 * currentIntervalMs. setPolicy() also calls start(), but only when the policy actually changes.
 */
package app.update;

import app.analytics.common.network.NetworkMonitor;
import app.analytics.ipc.core.CountReporter;
import app.analytics.ipc.core.config.ConfigManager;
import app.analytics.ipc.util.Logger;
import app.analytics.ipc.util.NetworkUtils;

/**
 * 调度策略类,用于打开 INTERVAL 模式
 */
public class UpdateScheduler implements NetworkMonitor.Listener {
    /**
     * Created eagerly, so registration as a network listener happens when the class loads.
     */
    public static UpdateScheduler mInstance = new UpdateScheduler();
    /**
     * 默认的时间间隔
     */
    public long defaultIntervalMs;
    /**
     * 当前时间间隔
     */
    public long currentIntervalMs = 30000L;
    /**
     * 当前上传策略
     */
    public UpdatePolicy policy = null;

    /**
     * 构造.
     */
    public UpdateScheduler() {
        new ConfigHolder();
        LogSettings.Level level = LogSettings.Level.ALL;
        // Each new instance adds another listener.
        NetworkMonitor.listeners.add(this);
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public void reset() {
    }

    @Override
    public void onNetworkDisconnected() {
        Logger.d();
        // Only the INTERVAL policy reacts to network changes; other policies ignore them.
        if (UpdatePolicy.INTERVAL == policy) {
            long delta = computeInterval();
            if (currentIntervalMs != delta) start();
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.d();
        if (UpdatePolicy.INTERVAL == policy) {
            long delta = computeInterval();
            if (currentIntervalMs != delta) start();
        }
    }

    /**
     * 设置上传策略, 策略发生变化时调用 start()
     *
     * @param updatePolicy 上传策略
     */
    public void setPolicy(UpdatePolicy updatePolicy) {
        // A null policy keeps the current one, and setting the same policy again does not call
        // start().
        if (updatePolicy == null) return;

        if (policy != updatePolicy) {
            policy = updatePolicy;
            start();
        }
    }

    public synchronized void start() {
    }

    /**
     * 计算当前的上传时间间隔
     *
     * @return 时间间隔（毫秒）
     */
    public final long computeInterval() {
        long delta;

        boolean connected = NetworkUtils.isConnected(CountReporter.s_instance.mContext);
        if (!connected) {
            // 未连接时读取 "bu" 配置（秒），未配置则为 5 分钟
            delta = ConfigManager.getInstance().getInt("bu") * 1000;
            if (delta == 0) {
                delta = 5 * 60 * 1000;
            }
        } else {
            // 已连接时读取 "fu" 配置（秒），未配置则使用默认间隔，最少 30 秒
            delta = ConfigManager.getInstance().getInt("fu") * 1000;
            if (delta == 0) {
                delta = defaultIntervalMs;
                // The 30-second floor applies only to the default: "fu"=10 gives 10000, but an
                // unset "fu" with defaultIntervalMs 10000 gives 30000.
                if (delta < 30000) {
                    delta = 30000;
                }
            }
        }
        return delta;
    }
}
