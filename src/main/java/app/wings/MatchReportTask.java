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

    public MatchReportTask(DataWings dataWings, int analysis, Map params, DataWings.Sample sample, String[] keyValues) {
        this.wings = dataWings;
        this.value = analysis;
        this.params = params;
        this.callback = sample;
        this.keyValues = keyValues;
    }

    @Override
    public void run() {
        int resolvedAnalysis;
        int analysis = this.value;
        MatchConfig sampler = this.wings.sampler;
        // With no sampler or no matching rule, the event is recorded with the caller's interval.
        if (sampler != null) {
            MatchConfig.SampleRule match = sampler.match(this.params);
            if (match != null) {
                int resolveInterval = match.resolveInterval(analysis);
                int sampleRate = match.getSampleRate();
                // A rate above 1 records only if the hourly sampler picks this event. A rate of 0
                // drops the event. A rate of 1, or a negative (unset) rate, records every time.
                if (sampleRate > 1) {
                    if (!HourlySampler.addSampleParams(this.params, match, sampleRate)) {
                        return;
                    }
                    resolvedAnalysis = resolveInterval;
                } else if (sampleRate <= 0 && sampleRate == 0) {
                    return;
                } else {
                    resolvedAnalysis = resolveInterval;
                }
                this.wings.recordNative(this.callback, resolvedAnalysis, this.keyValues, false);
                return;
            }
        }
        resolvedAnalysis = analysis;
        this.wings.recordNative(this.callback, resolvedAnalysis, this.keyValues, false);
    }
}
