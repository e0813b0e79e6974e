/*
 * Keeps the experiment config as a map from scenario id to Scenario, which this class replaces
 * whole in the volatile scenarios field rather than editing. loadCache restores it from the
 * exp_config preference parsed with fastjson; updateExperiments rebuilds it from a fetched list,
 * carrying over unchanged experiments' local status; fetchConfig sends a request answered into a
 * ResponseCallback wrapping this manager and the caller's callback; commit passes this manager to
 * a CommitTask through ThreadUtils.execute. commit does nothing until loadCache sets initialized,
 * and reset clears both the map and initialized.
 */
package spacex.experiment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import app.net.http.ApiClient;
import app.net.http.FetchCallback;
import net.http.model.HttpRequest;
import app.packages.CommonUtils;
import app.threads.ThreadUtils;
import util.text.StringFormatter;
import com.uc.spacex.model.experiment.model.Experiment;
import lib.app.spacex.log.SpaceLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ExperimentManager {
    public volatile ConcurrentMap<String, spacex.experiment.model.Scenario> scenarios = new ConcurrentHashMap();
    public volatile boolean initialized = false;
    public volatile long lastUpdateTime = 0;
    /**
     * Preference value seen at the last loadCache; ExperimentFacade reloads whenever the stored
     * value differs.
     */
    public volatile long lastLoadTime = 0;

    /**
     * A null list resets the manager, which also clears initialized so commits stop until the next
     * loadCache.
     */
    public void updateExperiments(List<Experiment> list) {
        ConcurrentMap<String, spacex.experiment.model.Scenario> updated;
        if (list == null) {
            reset();
            SpaceLog.info("Spacex_FExperimentManager", "updateFetchData() 实验为空");
            return;
        }
        // Building a new map lets readers keep the old one until the single swap below.
        updated = new ConcurrentHashMap<String, spacex.experiment.model.Scenario>();
        for (Experiment experiment : list) {
            // Null experiments, a zero experiment id and, next, an empty scenario id are skipped.
            if (experiment != null && experiment.getExperimentId() != 0) {
                String scenarioId = experiment.getScenarioId();
                if (TextUtils.isEmpty(scenarioId)) {
                } else {
                    if (!updated.containsKey(scenarioId)) {
                        updated.put(scenarioId, new spacex.experiment.model.Scenario(scenarioId));
                    }
                    spacex.experiment.model.Scenario scenario = updated.get(scenarioId);
                    LoadState loadState = LoadState.INIT;
                    ConcurrentMap<String, spacex.experiment.model.Scenario> current = this.scenarios;
                    if (current != null) {
                        spacex.experiment.model.Scenario previousScenario = current.get(scenarioId);
                        if (previousScenario != null) {
                            Experiment previous = previousScenario.experiments.get(Long.valueOf(experiment.getExperimentId()));
                            // The previous status survives only if the experiment is equal and not
                            // INIT; a missing previous fails equals by its contract, so its status
                            // is never read. Example: an unchanged ACTIVE experiment stays ACTIVE
                            // and keeps its sx_ param, while a changed one falls back to INIT.
                            if (!experiment.equals(previous) || previous.getExperimentLocalStatus() == LoadState.INIT) {
                                loadState = LoadState.INIT;
                            } else {
                                loadState = previous.getExperimentLocalStatus();
                            }
                        }
                    }
                    experiment.setExperimentLocalStatus(loadState);
                    scenario.addExperiment(experiment);
                    SpaceLog.info("Spacex_FExperimentManager", "updateFetchData() 实验配置: " + experiment);
                }
            }
        }
        this.scenarios = updated;
        if (this.scenarios == null) {
            reset();
            SpaceLog.error("Spacex_FExperimentManager", "updateFetchData() 失败");
        } else {
            SpaceLog.info("Spacex_FExperimentManager", "updateFetchData() 成功");
        }
    }

    public void fetchConfig(Map<String, String> map, FetchCallback callback) {
        try {
            SpaceLog.info("Spacex_FExperimentManager", "fetchExperimentConfig() 最新一次拉取配置时间=" + lastUpdateTime);
            // The log shows the previous fetch time; the new one is stamped before the request is
            // built.
            lastUpdateTime = System.currentTimeMillis();

            HttpRequest httpRequest = CommonUtils.buildBtsRequest(map);

            ApiClient apiClient = new ApiClient();
            apiClient.execute(httpRequest, new ResponseCallback(this, callback));
            return;
        } catch (Throwable e) {
            SpaceLog.error("Spacex_FExperimentManager", "fetchExperimentConfig() 错误", e);
            return;
        }
    }

    public void commit() {
        // Commits before the first loadCache are dropped with a warning.
        if (!initialized) {
            SpaceLog.warn("Spacex_FExperimentManager", "commit() 实验配置还没有初始化");
            return;
        }
        ConcurrentMap<String, spacex.experiment.model.Scenario> concurrentMap = this.scenarios;
        if (concurrentMap == null) {
            SpaceLog.warn("Spacex_FExperimentManager", "commit() 场景配置数据为空");
            return;
        }
        SpaceLog.info("Spacex_FExperimentManager", StringFormatter.builderOf(" commit() 更新时间 = ").append(lastUpdateTime).toString());
        ThreadUtils.execute(new CommitTask(this));
        return;
    }

    public boolean loadCache() {
        SpaceLog.info("Spacex_FExperimentManager", "loadCache() 开始--->");
        // Set first, so even an empty or unparsable cache lets later commits run.
        this.initialized = true;
        // Both fields take the same preference; a matching lastLoadTime is what stops the facade
        // reloading on every read.
        this.lastUpdateTime = Long.parseLong(CommonUtils.getStringPref("last_load_time", "0"));
        this.lastLoadTime = Long.parseLong(CommonUtils.getStringPref("last_load_time", "0"));

        // Zero means nothing was stored: with the default "0" this returns false and leaves
        // scenarios as they were.
        if (this.lastUpdateTime == 0) {
            return false;
        }

        String stringPref = CommonUtils.getStringPref("exp_config", "");
        // A parse failure is caught and logged, keeping the previous scenarios and still returning
        // true.
        try {
            List<Experiment> parseArray = JSON.parseArray(stringPref, Experiment.class);
            StringBuilder sb = new StringBuilder("loadCache() 解析实验jsonSize ---> ");
            sb.append(parseArray == null ? "null" : Integer.valueOf(parseArray.size()));
            SpaceLog.info("Spacex_FExperimentManager", sb.toString());
            restoreExperiments(parseArray);
        } catch (Throwable e) {
            SpaceLog.error("Spacex_FExperimentManager", "loadCache() 解析实验json错误:", e);
        }
        SpaceLog.info("Spacex_FExperimentManager", StringFormatter.builderOf("loadCache() 场景Size=").append(this.scenarios != null ? this.scenarios.size() : "null").append(", 更新时间 = ").append(this.lastUpdateTime).toString());
        return true;
    }

    /**
     * Rebuilds scenarios from cached experiments without carrying over earlier statuses; filtering
     * uses getId, and a null list yields an empty map.
     */
    public final void restoreExperiments(List<Experiment> list) {
        if (list == null) {
            this.scenarios = new ConcurrentHashMap<String, spacex.experiment.model.Scenario>();
            return;
        }
        ConcurrentMap<String, spacex.experiment.model.Scenario> concurrentMap = new ConcurrentHashMap();
        for (Experiment experiment : list) {
            if (experiment != null && experiment.getId() != 0) {
                String scenarioId = experiment.getScenarioId();
                if (TextUtils.isEmpty(scenarioId)) {
                    continue;
                }
                if (!concurrentMap.containsKey(scenarioId)) {
                    concurrentMap.put(scenarioId, new spacex.experiment.model.Scenario(scenarioId));
                }
                concurrentMap.get(scenarioId).addExperiment(experiment);
            }
        }
        this.scenarios = concurrentMap;
    }

    /**
     * Synchronized on the manager; lastLoadTime is left alone, so the facade does not reload
     * because of a reset.
     */
    public synchronized void reset() {
        if (this.scenarios != null) {
            SpaceLog.info("Spacex_FExperimentManager", " reset() 场景配置数据 keySet = " + this.scenarios.keySet().toString() + ", 更新时间 = " + this.lastUpdateTime);
        }
        this.scenarios = new ConcurrentHashMap();
        this.lastUpdateTime = 0;
        this.initialized = false;
    }
}
