/*
 * Holds one scenario's experiments by id plus params mapping "sx_<id>" to the bucket id of each
 * active experiment. addExperiment stores the experiment, recopies the map into a TreeMap so it
 * iterates by ascending id, and syncs the sx_ entry with the local status: ACTIVE adds it if
 * absent, INIT removes it. It returns true only when an entry was added.
 */
package spacex.experiment.model;

import com.uc.spacex.model.experiment.model.Experiment;
import util.text.StringFormatter;
import spacex.experiment.LoadState;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Scenario {
    public Map<Long,Experiment> experiments = new HashMap();
    public Map<String,String> params = new HashMap();

    public Scenario(String scenarioId){}

    public boolean addExperiment(Experiment experiment){
        if(experiment == null) return false;

        long id = experiment.getId();
        if(id == 0) return false;

        experiments.put(id,experiment);
        experiments = new TreeMap(experiments);

        // 生成配置map;
        String id_key = StringFormatter.builderOf("sx_").append(String.valueOf(id)).toString();
        if(experiment.getExperimentLocalStatus() == LoadState.ACTIVE && !params.containsKey(id_key)){
            params.put(id_key,experiment.getExperimentBucket() != null? experiment.getExperimentBucket().getBucketId():"");
            return true;
        } else if(experiment.getExperimentLocalStatus() == LoadState.INIT && params.containsKey(id_key)) {
            params.remove(id_key);
        }
        return false;
    }


}
