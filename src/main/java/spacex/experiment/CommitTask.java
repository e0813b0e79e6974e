/*
 * Persists the manager's experiments. It gathers the experiments of every scenario into one flat
 * list, serializes it with fastjson and stores the JSON under the exp_config preference, logging
 * the error or success.
 */
package spacex.experiment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.packages.CommonUtils;
import lib.app.spacex.log.SpaceLog;
import spacex.experiment.model.Scenario;
import com.alibaba.fastjson.JSON;

public class CommitTask implements Runnable {
    public final ExperimentManager manager;

    public CommitTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List experiments = new ArrayList<>();
        // Only the map values are kept, so the stored list has no scenario grouping or keys.
        for (Map.Entry<String, Scenario> entry : manager.scenarios.entrySet()) {
            experiments.addAll(entry.getValue().experiments.values());
        }
        try {
            CommonUtils.putStringPref("exp_config", JSON.toJSONString(experiments));
        } catch (Throwable ex) {
            SpaceLog.error("Spacex_FExperimentManager", "commit() 配置落地错误:", ex);
            return;
        }
        SpaceLog.info("Spacex_FExperimentManager", "commit() 配置落地成功");
    }

}
