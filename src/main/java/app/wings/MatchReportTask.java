/*
 * Records one event through wings.recordNative after applying the loaded match config to its
 * params. The matched rule can replace the analysis value with its interval, drop the event, or
 * send it through hourly sampling.
 */
package app.wings;

import com.uc.datawings.DataWings;

import app.wings.match.HourlySampler;
import app.wings.match.MatchConfig;

import java.util.Map;

public class MatchReportTask implements Runnable {
    public final DataWings.Sample sample;
    public final String[] keyValues;
    public final Map params;
    public final int analysis;
    public final DataWings wings;

    public MatchReportTask(DataWings dataWings, int analysis, Map params, DataWings.Sample sample, String[] keyValues) {
        this.wings = dataWings;
        this.analysis = analysis;
        this.params = params;
        this.sample = sample;
        this.keyValues = keyValues;
    }

    @Override
    public void run() {
        int resolvedAnalysis;
        MatchConfig sampler = this.wings.sampler;
        if (sampler != null) {
            MatchConfig.SampleRule rule = sampler.match(this.params);
            if (rule != null) {
                int interval = rule.resolveInterval(this.analysis);
                int sampleRate = rule.getSampleRate();
                // Rates above 1 go through HourlySampler, which adds ev_sr and ev_sh to params
                // when this day slot is sampled and otherwise drops the event.
                if (sampleRate > 1) {
                    if (!HourlySampler.addSampleParams(this.params, rule, sampleRate)) {
                        return;
                    }
                    resolvedAnalysis = interval;
                } else if (sampleRate <= 0 && sampleRate == 0) {
                    return;
                } else {
                    resolvedAnalysis = interval;
                }
                this.wings.recordNative(this.sample, resolvedAnalysis, this.keyValues, false);
                return;
            }
        }
        // No config or no matching rule keeps the caller's analysis value.
        resolvedAnalysis = this.analysis;
        this.wings.recordNative(this.sample, resolvedAnalysis, this.keyValues, false);
    }
}
