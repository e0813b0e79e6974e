/*
 * Orders KeyRuleGroup objects by key text; MatchConfig sorts its groups with it.
 */
package app.wings.match;

import java.util.Comparator;

public final class KeyRuleComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        return ((MatchConfig.KeyRuleGroup) left).key.compareTo(((MatchConfig.KeyRuleGroup) right).key);
    }
}
