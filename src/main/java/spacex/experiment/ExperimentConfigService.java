/*
 * Lazily built singleton that sits between ExperimentManager and the ExperimentFacade. Before the
 * instance is published it loads cached experiments into the facade. Query methods copy facade
 * data into new maps, and return those maps empty when the static switch is off. fetchExperiments
 * re-reads the switch from preferences before handing the params and callback to the facade. reset
 * commits the facade and re-reads the switch. These methods log exceptions and return instead of
 * throwing them.
 */
package spacex.experiment;

import java.util.HashMap;
import java.util.Map;

import app.packages.CommonUtils;
import lib.app.spacex.log.SpaceLog;
import app.net.http.FetchCallback;

/**
 * 获取和保存实验配置
 */
public class ExperimentConfigService {
    public static String TAG = "Spacex_ExperimentConfigService";

    /**
     * volatile so that the unlocked read in getInstance sees an instance only after its cache has
     * been loaded.
     */
    public static volatile ExperimentConfigService sInstance = null;

    /**
     * Read by each query method but written only by reset and fetchExperiments, both from
     * preferences with a default of true.
     */
    public static boolean experimentEnabled = true;

    public ExperimentFacade expMgr = new ExperimentFacade();

    /**
     * 实验配置开关
     */
    public static final String EXPERIMENT_ENABLE = "exp_enable";

    /**
     * 重置配置
     */
    public void reset() {
        try {
            // 写入缓存
            try {
                // A commit failure is logged here so that the switch refresh below still runs.
                expMgr.commit();
            } catch (Exception e) {
                SpaceLog.warn(TAG, "commit() 错误", e);
            }
            // 刷新实验开关
            experimentEnabled = CommonUtils.getBooleanPref(EXPERIMENT_ENABLE, true);
        } catch (Throwable ex) {
            SpaceLog.error(TAG, "fetchExpConfig() 获取实验配置开关失败:", ex);
        }
    }

    public static ExperimentConfigService getInstance() {
        if (sInstance == null) {
            synchronized (ExperimentConfigService.class) {
                if (sInstance == null) {
                    // The instance is built and its cache loaded in a local variable first, so no
                    // thread can obtain it half-initialized.
                    ExperimentConfigService instance = new ExperimentConfigService();
                    instance.loadCache();
                    sInstance = instance;
                    SpaceLog.info(TAG, "init");
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取某场景下的实验参数数据
     */
    public Map<String, String> getExperimentParams(String scenarioId) {
        Map<String, String> params = new HashMap<>();
        try {
            if (!experimentEnabled) {
                SpaceLog.info(TAG, "getExperimentParams() 获取配置参数已经关闭");
                return params;
            }
            // A null from the facade makes putAll throw, which ends in the catch and returns an
            // empty map.
            params.putAll(expMgr.getExperimentParams(scenarioId));
        } catch (Exception e) {
            SpaceLog.warn(TAG, "getExperimentParams() 获取配置参数错误", e);
        }
        return params;
    }

    /**
     * 获取实验配置
     */
    public void fetchExperiments(Map<String, String> paramsMap, FetchCallback callback) {
        try {
            try {
                // Re-read on every fetch, so a changed preference applies at the next sync; if the
                // read fails, the previous value is kept.
                experimentEnabled = CommonUtils.getBooleanPref(EXPERIMENT_ENABLE, true);
            } catch (Throwable e) {
                SpaceLog.error(TAG, "fetchExpConfig() 获取实验配置开关失败:", e);
            }
            SpaceLog.info(TAG, "fetchExpConfig() exp enable=" + experimentEnabled);
            // When disabled, the method returns before the callback reaches the facade, so nothing
            // here invokes it.
            if (!experimentEnabled) {
                SpaceLog.warn(TAG, "fetchExpConfig() 网络拉取实验配置已关闭");
                return;
            }
            expMgr.fetchConfig(paramsMap, callback);
            SpaceLog.info(TAG, "fetchExpConfig() 网络拉取配置完成");
        } catch (Exception ex) {
            SpaceLog.warn(TAG, "fetchExpConfig() 网络拉取配置错误", ex);
        }
    }

    /**
     * 获取实验列表
     */
    public Map<String, String> getTriggeredExpIds() {
        // Same contract as getExperimentParams: a new map, empty when disabled or on error.
        Map<String, String> params = new HashMap<>();
        try {
            if (!experimentEnabled) {
                SpaceLog.info(TAG, "getTriggeredExpIds() 获取配置参数已经关闭");
                return params;
            }
            // Takes the facade's getAllParams, not a per-scenario lookup; null or failure yields
            // an empty map.
            params.putAll(expMgr.getAllParams());
        } catch (Exception ex) {
            SpaceLog.warn(TAG, "getTriggeredExpIds() 获取配置参数错误", ex);
        }
        return params;
    }

    /**
     * 获取某场景下实验列表
     */
    public Map<String, String> getTriggeredExpIdsByScene(String scenarioId) {
        Map<String, String> params = new HashMap<>();
        try {
            if (!experimentEnabled) {
                SpaceLog.info(TAG, "getTriggeredExpIds() 获取配置参数已经关闭");
                return params;
            }
            params.putAll(expMgr.getScenarioParams(scenarioId));
        } catch (Exception ex) {
            SpaceLog.warn(TAG, "getTriggeredExpIds() 获取配置参数错误", ex);
        }
        return params;
    }

    /**
     * Called from getInstance before the instance is published; a failure is logged and leaves the
     * facade as it was.
     */
    public void loadCache() {
        try {
            expMgr.loadCache();
        } catch (Exception e) {
            SpaceLog.warn(TAG, "loadCache() 错误", e);
        }
    }

}
