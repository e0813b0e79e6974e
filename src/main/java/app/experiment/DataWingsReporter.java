/*
 * Forwards selected SDK events to a DataWings recorder. Only non-null maps whose "ev_ac" is
 * "con_req" or "sp_insert" are recorded, with their entries copied into the event parameters.
 * SpaceXExperimentManager passes the single INSTANCE as the SDK config's expConfig.
 */
package app.experiment;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import app.packages.CommonUtils;
import lib.app.spacex.api.ConfigStore;

import java.util.HashMap;

public final class DataWingsReporter implements ConfigStore {
    public static final DataWingsReporter INSTANCE = new DataWingsReporter();

    public final void reportEvent(HashMap<String, String> hashMap) {
        if (hashMap != null) {
            String evAc = hashMap.get("ev_ac");
            if (CommonUtils.isSameString(evAc, "con_req") || CommonUtils.isSameString(evAc, "sp_insert")) {
                HashMap<String, String> eventParams = new DataWings.Builder();
                eventParams.putAll(hashMap);
                // Each record is made with 3600000 as its first argument, a "value" sample of 1,
                // the lt=ut tag, event id 65500 and the copied parameters.
                DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000, new DataWings.Sample("value", 1L, 1), new DataWings.Builder().build("lt", "ut").build(LogField.EVENTID.toString(), "65500").build(eventParams));
            }
        }
    }
}
