/*
 * SampleRule reporting rate 1 and interval 0 whatever default interval is passed; only the pattern
 * is handed to the base class.
 */
package app.wings;

import app.wings.match.MatchConfig;

public class WildcardRule extends MatchConfig.SampleRule {
    @Override
    public int getSampleRate() {
        return 1;
    }

    @Override
    public int resolveInterval(int defaultInterval) {
        return 0;
    }

    public WildcardRule(WildcardMatchConfig wildcardMatchConfig, String pattern) {
        super(pattern);
    }
}
