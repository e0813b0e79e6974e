/*
 * Sets up the experiment SDK and exposes its operations. The constructor stores the context and
 * config values in the SpacexEnv singleton and raises SpaceLog's level to error. It registers a
 * NetworkMonitor that reports back to this object and hands the external config store to the
 * shared ConfigHolder. Syncs run one at a time on a ThreadUtils worker, guarded by the syncing
 * flag. Queries and the enable switch go to the ExperimentConfigService singleton.
 */
package lib.app.spacex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.packages.CommonUtils;
import lib.app.spacex.log.SpaceLog;
import lib.app.spacex.log.config.ConfigHolder;
import spacex.experiment.ExperimentConfigService;
import app.net.http.FetchHandler;
import app.net.http.NetworkMonitor;
import app.threads.ThreadUtils;

public class ExperimentManager implements FetchHandler {

    /**
     * Built in the constructor with this manager as its FetchHandler; StateCallback writes its
     * connect state after each sync fetch.
     */
    public NetworkMonitor loader;

    /**
     * Set by SyncTask.run on the worker thread to the params of the most recent sync.
     */
    public Map lastParams;

    /**
     * True from the moment syncExperiments queues a SyncTask until that task's run clears it.
     */
    public AtomicBoolean syncing = new AtomicBoolean(false);

    public ExperimentManager(Context context, SpacexConfig config) {
        // With level 4, debug, info and warn all return early, so only error output survives
        // unless the level is lowered later.
        SpaceLog.level = SpaceLog.LEVEL_ERROR;
        // 保存环境上下文
        SpacexEnv.getInstance().context = context;
        if (config != null) {
            SpacexEnv.getInstance().expEnabled = config.expEnabled;
            // The config's application name is used only when the environment's is empty, so a
            // value set earlier wins.
            if (CommonUtils.isEmpty(SpacexEnv.getInstance().getApplication())) {
                SpacexEnv.getInstance().mApplication = config.mApplication;
            }
            SpacexEnv.getInstance().mHost = config.mHost;
        } else {
            SpaceLog.error("Spacex", "spacex config is null");
        }
        // This runs even when config is null, so the network receiver is registered in both
        // branches.
        loader = new NetworkMonitor(this);
        loader.registerNetworkReceiver();
        // Replaces the shared holder's store with the caller's expConfig, which may itself be
        // null.
        if (config != null) {
            // 接管Holder
            ConfigHolder.StoreHolder.mInstance.config = config.expConfig;
        }
    }

    /**
     * 设置实验及配置缓存开关
     */
    public void setExpEnabled(boolean flag) {
        // 持久化开关
        if (SpacexEnv.getInstance().getContext() != null) {
            // Skipped only when no context was stored and the CommonUtils application fallback is
            // also null; reset() below runs either way.
            SharedPreferences.Editor edit = CommonUtils.getPrefs("915CFF6099DD0D5DDCBE98F54AB3C001").edit();
            edit.putBoolean(ExperimentConfigService.EXPERIMENT_ENABLE, flag);
            edit.apply();
        }
        // 刷新缓存
        ExperimentConfigService.getInstance().reset();
    }

    /**
     * 同步实验数据，同步进行中时忽略新的请求。
     */
    public void syncExperiments(Map<String, String> paramsMap) {
        SpaceLog.info("Spacex", "同步实验数据");
        // Only the caller that flips false to true queues a task; any call made before
        // SyncTask.run resets the flag is dropped with a log line.
        if (syncing.compareAndSet(false, true)) {
            ThreadUtils.execute(new SyncTask(this, paramsMap));
        } else {
            SpaceLog.info("Spacex", "实验数据正在同步，忽略本次同步请求。");
        }
    }

    /**
     * 获取实验数据
     */
    public Map<String, String> getExperimentParams(String scenarioId) {
        // The service returns a new map, which is empty when experiments are disabled or the
        // lookup fails.
        return ExperimentConfigService.getInstance().getExperimentParams(scenarioId);
    }

    /**
     * 获取 ID 列表
     */
    public Map<String, String> getTriggeredExpIds() {
        return ExperimentConfigService.getInstance().getTriggeredExpIds();
    }

    /**
     * 获取 ID 列表
     */
    public Map<String, String> getTriggeredExpIdsByScene(String scenarioId) {
        return ExperimentConfigService.getInstance().getTriggeredExpIdsByScene(scenarioId);
    }

}
