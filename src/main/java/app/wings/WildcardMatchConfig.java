/*
 * MatchConfig that ignores the params and returns one shared WildcardRule for every event, so
 * MatchReportTask records each one with interval 0.
 */
package app.wings;

import com.uc.datawings.DataWings;

import app.wings.match.MatchConfig;

import java.util.Map;

public class WildcardMatchConfig extends MatchConfig {
    public MatchConfig.SampleRule wildcardRule;

    @Override
    public boolean isWildcard() {
        return true;
    }

    public WildcardMatchConfig(DataWings dataWings) {
        this.wildcardRule = new WildcardRule(this, "*");
    }

    @Override
    public MatchConfig.SampleRule match(Map<String, String> map) {
        return this.wildcardRule;
    }
}
