package app.wings;

import com.uc.datawings.DataWings;

import app.wings.match.HourlySampler;
import app.wings.match.MatchConfig;

import java.util.Map;

/**
 * Applies the current sampler to one event, then records it with the resolved interval or drops
 * it.
 */
public class MatchReportTask implements Runnable {
    public final DataWings.Sample callback;
    public final String[] keyValues;
    public final Map params;
    public final int value;
    public final DataWings wings;

    public MatchReportTask(DataWings dataWings, int i, Map map, DataWings.Sample sample, String[] strArr) {
        this.wings = dataWings;
        this.value = i;
        this.params = map;
        this.callback = sample;
        this.keyValues = strArr;
    }

    @Override
    public void run() {
        int i;
        int i2 = this.value;
        MatchConfig sampler = this.wings.sampler;
        // With no sampler or no matching rule, the event is recorded with the caller's interval.
        if (sampler != null) {
            MatchConfig.SampleRule match = sampler.match(this.params);
            if (match != null) {
                int resolveInterval = match.resolveInterval(i2);
                int sampleRate = match.getSampleRate();
                // A rate above 1 records only if the hourly sampler picks this event. A rate of 0
                // drops the event. A rate of 1, or a negative (unset) rate, records every time.
                if (sampleRate > 1) {
                    if (!HourlySampler.addSampleParams(this.params, match, sampleRate)) {
                        return;
                    }
                    i = resolveInterval;
                } else if (sampleRate <= 0 && sampleRate == 0) {
                    return;
                } else {
                    i = resolveInterval;
                }
                this.wings.recordNative(this.callback, i, this.keyValues, false);
                return;
            }
        }
        i = i2;
        this.wings.recordNative(this.callback, i, this.keyValues, false);
    }
}
