/*
 * Serves experiment parameters from the ExperimentManager it owns. Each getter first compares the
 * manager's lastLoadTime with the stored last_load_time preference and reloads the cache when they
 * differ, so a newer stored config is picked up. getExperimentParams merges bucket params of a
 * scenario's experiments running now, marks them ACTIVE, and commits when that adds a new sx_
 * entry. commit and loadCache delegate under a lock on this facade; fetchConfig fetches unlocked,
 * then commits under that lock.
 */
package spacex.experiment;

import android.text.TextUtils;

import app.net.http.FetchCallback;
import app.packages.CommonUtils;
import com.uc.spacex.model.experiment.model.Experiment;
import lib.app.spacex.log.SpaceLog;

import java.util.HashMap;
import java.util.Map;

public class ExperimentFacade {
    public ExperimentManager manager = new ExperimentManager();


    public Map getExperimentParams(String scenarioId) {
        ExperimentManager experimentManager = manager;

        // reload the cache when the stored load time has changed
        if(experimentManager.lastLoadTime != Long.parseLong(CommonUtils.getStringPref("last_load_time", "0"))){
            // loadCache copies the preference into lastLoadTime, so later calls skip the reload
            // until the preference changes; a non-numeric preference makes parseLong throw.
            experimentManager.loadCache();
        }
        Map empty = new HashMap();
        if (experimentManager.scenarios.containsKey(scenarioId)) {
            spacex.experiment.model.Scenario scenario = experimentManager.scenarios.get(scenarioId);
            if (scenario.experiments == null) {
                SpaceLog.info("Spacex_FScenarioConfigMeta", "getExperimentParams() 实验为空");
                return empty;
            }
            long currentTimeMillis = System.currentTimeMillis();
            Map params = new HashMap();
            String activeIds = "";
            boolean added = false;
            // addExperiment below swaps scenario.experiments for a new map, so this loop keeps
            // walking the map it started with.
            for (Map.Entry entry : scenario.experiments.entrySet()) {
                Experiment experiment = (Experiment) entry.getValue();
                StringBuilder stringBuilder = new StringBuilder("getExperimentParams() 获取实验: ");
                stringBuilder.append(experiment);
                SpaceLog.debug("Spacex_FScenarioConfigMeta", stringBuilder.toString());
                // Both bounds are inclusive: with begin 1000 and end 2000, now 2000 qualifies and
                // 2001 does not.
                if (experiment != null && scenarioId.equals(experiment.getScenarioId())
                        && Long.valueOf(experiment.getBeginTime()).longValue() <= currentTimeMillis
                        && Long.valueOf(experiment.getEndTime()).longValue() >= currentTimeMillis) {
                    if (experiment.getExperimentBucket() != null) {
                        if (experiment.getExperimentBucket().getParams() != null) {
                            // An experiment iterated later overwrites a param of the same name
                            // from an earlier one.
                            for (Map.Entry paramEntry : experiment.getExperimentBucket().getParams().entrySet()) {
                                params.put(paramEntry.getKey(), paramEntry.getValue());
                            }
                        }
                    }
                    // Experiments with a non-zero getId each append "|" and their experiment id,
                    // so ids 5 then 7 build "|5|7".
                    if (experiment.getId() != 0) {
                        StringBuilder joinedIds = new StringBuilder();
                        joinedIds.append(activeIds);
                        joinedIds.append("|");
                        joinedIds.append(experiment.getExperimentId());
                        activeIds = joinedIds.toString();
                    }
                    // Marking ACTIVE first makes addExperiment add the sx_ entry; added turns true
                    // only if that entry was new.
                    experiment.setExperimentLocalStatus(LoadState.ACTIVE);
                    added |= scenario.addExperiment(experiment);
                }
            }
            if (!TextUtils.isEmpty(activeIds)) {
                StringBuilder activeMessage = new StringBuilder("getExperimentParams() 激活实验: ");

                if (activeIds.startsWith("|")) {
                    activeIds = activeIds.substring(1);
                }
                activeMessage.append(activeIds);
                SpaceLog.info("Spacex_FScenarioConfigMeta", activeMessage.toString());
            }
            // A repeat call with the same running experiments adds no new entry, so it does not
            // commit again.
            if (added) {
                experimentManager.commit();
            }
            StringBuilder paramsBuilder = new StringBuilder("getExperimentParams() scenarioId=");
            paramsBuilder.append(scenarioId);
            paramsBuilder.append(" plist=");
            paramsBuilder.append(params.toString());
            SpaceLog.info("Spacex_FScenarioConfigMeta", paramsBuilder.toString());
            // Returns the merged bucket params, not the scenario's sx_ entries.
            return params;
        } else {
            return empty;
        }
    }

    public Map getAllParams() {
        ExperimentManager experimentManager = manager;

        if(experimentManager.lastLoadTime != Long.parseLong(CommonUtils.getStringPref("last_load_time", "0"))){
            experimentManager.loadCache();
        }
        Map allParams = new HashMap();
        // Scenario params hold sx_<id> keys, so scenarios sharing an experiment id collapse to one
        // entry from whichever comes last in key-set order.
        for (String scenarioId : experimentManager.scenarios.keySet()) {
            Map map = experimentManager.scenarios.get(scenarioId).params;
            if (map != null && map.size() > 0) {
                allParams.putAll(map);
            }
        }
        return allParams;
    }

    public Map getScenarioParams(String scenarioId) {
        ExperimentManager experimentManager = manager;

        if(experimentManager.lastLoadTime != Long.parseLong(CommonUtils.getStringPref("last_load_time", "0"))){
            experimentManager.loadCache();
        }
        // Returns the scenario's own params map, so caller changes reach it; unknown ids get a
        // fresh empty map.
        return experimentManager.scenarios.containsKey(scenarioId)
                ? experimentManager.scenarios.get(scenarioId).params
                : new HashMap();
    }

    private void commitLocked() {
        synchronized (this) {
            manager.commit();
        }
    }

    private void loadCacheLocked() {
        synchronized (this) {
            manager.loadCache();
        }
    }

    /**
     * The fetch call runs outside the lock; the commit follows as soon as fetchConfig returns, not
     * from the callback.
     */
    private void fetchLocked(Map<String, String> map, FetchCallback fetchCallback) {
        manager.fetchConfig(map, fetchCallback);
        synchronized (this) {
            manager.commit();
        }
    }

    public void fetchConfig(Map map, FetchCallback fetchCallback) {
        fetchLocked(map, fetchCallback);
    }

    public void commit() {
        commitLocked();
    }

    public void loadCache() {
        loadCacheLocked();
    }

}
