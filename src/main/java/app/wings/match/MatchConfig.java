/*
 * Turns the hit JSON of a match config into KeyRuleGroups and finds the SampleRule, a sample rate
 * and interval, that applies to an event's params. The constructor picks the vmap sections for
 * this build and applies them in order, so later ones override earlier ones, then sorts the groups
 * by key. Each group joins the event's values for its keys with backticks and looks the joined
 * text up in its samples map. match returns the first group hit in key order.
 */
package app.wings.match;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchConfig {
    private static final String ALL_TRIAL = "trial";
    private static final String COMMON = "common";
    private static final String RELEASE = "release";
    /**
     * Starts empty, so a config whose JSON lacks hit or vmap matches nothing.
     */
    public KeyRuleGroup[] rules = new KeyRuleGroup[0];

    /**
     * One group per distinct key array; samples maps a backtick-joined value pattern to its rule.
     */
    public static class KeyRuleGroup {
        public static Comparator<KeyRuleGroup> KEY_ORDER = new KeyRuleComparator();
        public String key;
        public String[] keyNames;
        public KeyPattern[] rules;
        public Map<String, SampleRule> samples = new HashMap();

        public KeyRuleGroup(String key, String[] keyNames) {
            this.key = key;
            this.keyNames = keyNames;
            // i starts at -1 and is raised before use, so it always equals the index of keyName.
            int i = -1;
            for (String keyName : this.keyNames) {
                i++;
                // A name ending in ']' is a pattern key: its slot in keyNames becomes the plain
                // prefix, and its KeyPattern goes in rules at the same index. rules is created
                // only on the first such name, so it stays null when there are none and match
                // takes the plain path.
                if (keyName.charAt(keyName.length() - 1) == ']') {
                    if (this.rules == null) {
                        this.rules = new KeyPattern[this.keyNames.length];
                    }
                    KeyPattern keyPattern = new KeyPattern(keyName);
                    this.keyNames[i] = keyPattern.getPrefix();
                    this.rules[i] = keyPattern;
                }
            }
        }

        public SampleRule match(Map<String, String> map) {
            StringBuilder sb;
            // A null map matches nothing.
            if (map == null) {
                return null;
            }
            // Plain path example: keys ev_ct and ev_ac with values "a" and "b" build `a`b, which
            // is looked up as "a`b"; an absent key appends the text null.
            if (this.rules == null) {
                sb = new StringBuilder(Math.max(16, this.keyNames.length * 8));
                int i = 0;
                while (i < this.keyNames.length) {
                    String value = map.get(this.keyNames[i]);
                    sb.append('`');
                    sb.append(value);
                    i++;
                }
            } else {
                sb = new StringBuilder(Math.max(16, this.keyNames.length * 16));
                for (int i = 0; i < this.keyNames.length; i++) {
                    String keyName = this.keyNames[i];
                    KeyPattern keyPattern = this.rules[i];
                    // Plain keys in a mixed group join exactly as on the plain path.
                    if (keyPattern == null) {
                        String value = map.get(keyName);
                        sb.append('`');
                        sb.append(value);
                    } else {
                        String prefixValue = map.get(keyPattern.getPrefix());
                        // An absent prefix value adds nothing for this key, so the joined text
                        // just skips it.
                        if (prefixValue != null) {
                            StringBuilder regexBuilder = new StringBuilder("\\");
                            if (keyPattern.separator == null) {
                                // Parsed once from between '[' and '|' and cached on the shared
                                // KeyPattern for later events.
                                keyPattern.separator = keyPattern.pattern.substring(keyPattern.pattern.indexOf('[') + 1, keyPattern.pattern.indexOf('|'));
                            }
                            // The backslash makes a one-character separator split literally, e.g.
                            // "ver[.|0,1]" with "8.2.1" appends `8`2. An index past the split
                            // parts is a non-match.
                            String[] split = prefixValue.split(regexBuilder.append(keyPattern.separator).toString());
                            if (keyPattern.indexes == null) {
                                // Indexes come from between '|' and ']' split on commas, e.g.
                                // "0,1" gives {0, 1}; like the separator, they are parsed on first
                                // use and cached.
                                String[] indexParts = keyPattern.pattern.substring(keyPattern.pattern.indexOf('|') + 1, keyPattern.pattern.indexOf(']')).split(",");
                                keyPattern.indexes = new int[indexParts.length];
                                for (int j = 0; j < indexParts.length; j++) {
                                    keyPattern.indexes[j] = Integer.valueOf(indexParts[j]).intValue();
                                }
                            }
                            for (int index : keyPattern.indexes) {
                                if (index >= split.length) {
                                    return null;
                                }
                                sb.append('`');
                                sb.append(split[index]);
                            }
                        }
                    }
                }
            }
            // substring(1) drops the leading backtick. An empty join, from no keys or only absent
            // pattern keys, looks up the empty string.
            return this.samples.get(sb.length() == 0 ? "" : sb.substring(1));
        }

        @Override
        public String toString() {
            return this.key;
        }

        /**
         * A key of the form name[separator|index,index,...]: the value of name is split
         * by separator and the parts at the listed indexes are used for matching.
         */
        private static class KeyPattern {
            public String pattern;
            public String prefix;
            public String separator;
            public int[] indexes;

            public KeyPattern(String pattern) {
                this.pattern = pattern;
            }

            public String getPrefix() {
                if (this.prefix == null) {
                    this.prefix = this.pattern.substring(0, this.pattern.indexOf('['));
                }
                return this.prefix;
            }
        }

        /**
         * A pattern repeated across sections shares one rule, so a later section overwrites only
         * the fields it sets. For example, if common sets rate 10 and the version section sets
         * interval 60, the result is rate 10 with 60000 ms.
         */
        public static SampleRule getOrCreateSample(KeyRuleGroup keyRuleGroup, String pattern) {
            SampleRule sampleRule = keyRuleGroup.samples.get(pattern);
            if (sampleRule != null) {
                return sampleRule;
            }
            SampleRule newRule = new SampleRule(pattern);
            keyRuleGroup.samples.put(pattern, newRule);
            return newRule;
        }
    }

    public static class SampleRule {
        /**
         * -1 marks an unset value for both this field and sampleRate.
         */
        public int intervalMs = -1;
        public String pattern;
        public int sampleRate = -1;

        public SampleRule(String pattern) {
            this.pattern = pattern;
        }

        public int getSampleRate() {
            return this.sampleRate;
        }

        /**
         * A configured interval wins, e.g. 60000; an unset one returns defaultInterval unchanged.
         */
        public int resolveInterval(int defaultInterval) {
            if (this.intervalMs != -1) {
                return this.intervalMs;
            }
            return defaultInterval;
        }

        @Override
        public String toString() {
            return "sample = " + this.sampleRate + ", interval = " + this.intervalMs;
        }
    }

    public MatchConfig(String version, String subVersion, boolean isRelease, JSONObject configJson) {
        JSONObject hit = configJson.optJSONObject("hit");
        // Without hit or vmap, the config keeps its empty rules.
        if (hit == null) {
            return;
        }
        hit.optInt("vid", 0);
        JSONArray vmap = hit.optJSONArray("vmap");
        if (vmap == null) {
            return;
        }
        // For example, version "12.1" and subversion "3" give the section name "12.1-3".
        String fullVersion = version + '-' + subVersion;
        int length = vmap.length();
        JSONArray fullVersionConfig = null;
        JSONArray versionConfig = null;
        JSONArray channelConfig = null;
        JSONArray commonConfig = null;
        // Each vmap entry names a section, checked as version-subversion, then version, then
        // channel, then common; when several entries share a name, the last one wins.
        for (int i = 0; i < length; i++) {
            JSONObject entry = vmap.optJSONObject(i);
            String name;
            if (entry != null && (name = entry.optString("name")) != null) {
                JSONArray config = entry.optJSONArray("config");
                if (config != null) {
                    if (name.equals(fullVersion)) {
                        fullVersionConfig = config;
                    } else if (name.equals(version)) {
                        versionConfig = config;
                    } else if ((!isRelease || !name.equals(RELEASE)) && (isRelease || !name.equals(ALL_TRIAL))) {
                        if (name.equals(COMMON)) {
                            commonConfig = config;
                        }
                    } else {
                        channelConfig = config;
                    }
                }
            }
        }
        // Groups are keyed by the key array's JSON text, so the same names in another order form a
        // separate group.
        HashMap groups = new HashMap();
        // Later sections are applied over earlier ones: common, channel, version, version-subversion
        JSONArray[] sections = {commonConfig, channelConfig, versionConfig, fullVersionConfig};
        for (JSONArray section : sections) {
            if (section != null) {
                int sectionLength = section.length();
                for (int i = 0; i < sectionLength; i++) {
                    JSONObject item = section.optJSONObject(i);
                    JSONArray keyArray = item.optJSONArray("key");
                    if (keyArray != null) {
                        String keysJson = keyArray.toString();
                        // A key array already seen in an earlier section reuses its group, which
                        // is what lets later sections override earlier ones.
                        KeyRuleGroup keyRuleGroup = (KeyRuleGroup) groups.get(keysJson);
                        if (keyRuleGroup == null) {
                            int keyCount = keyArray.length();
                            String[] keyNames = new String[keyCount];
                            for (int j = 0; j < keyCount; j++) {
                                keyNames[j] = keyArray.optString(j, "");
                            }
                            keyRuleGroup = new KeyRuleGroup(keysJson, keyNames);
                            groups.put(keysJson, keyRuleGroup);
                        }
                        JSONObject sample = item.optJSONObject("sample");
                        if (sample != null) {
                            Iterator<String> keys = sample.keys();
                            while (keys.hasNext()) {
                                String pattern = keys.next();
                                int rate = sample.optInt(pattern, 0);
                                // A rate of 0, which is also what a missing or non-numeric value
                                // reads as, is skipped and leaves any earlier value.
                                if (rate != 0) {
                                    KeyRuleGroup.getOrCreateSample(keyRuleGroup, pattern).sampleRate = rate;
                                }
                            }
                        }
                        JSONObject interval = item.optJSONObject("interval");
                        if (interval != null) {
                            Iterator<String> keys = interval.keys();
                            while (keys.hasNext()) {
                                String pattern = keys.next();
                                int seconds = interval.optInt(pattern, -1);
                                // -1, also read for a missing or non-numeric value, is skipped;
                                // seconds become milliseconds, e.g. 30 gives 30000.
                                if (seconds != -1) {
                                    KeyRuleGroup.getOrCreateSample(keyRuleGroup, pattern).intervalMs = seconds * 1000;
                                }
                            }
                        }
                    }
                }
            }
        }
        Collection values = groups.values();
        KeyRuleGroup[] ruleGroups = (KeyRuleGroup[]) values.toArray(new KeyRuleGroup[values.size()]);
        // Sorting by key text fixes the order in which match tries groups, which the HashMap would
        // otherwise leave unspecified.
        Arrays.sort(ruleGroups, KeyRuleGroup.KEY_ORDER);
        this.rules = ruleGroups;
    }

    /**
     * Leaves rules empty; WildcardMatchConfig uses it and overrides match.
     */
    public MatchConfig() {
    }

    /**
     * WildcardMatchConfig overrides this to return true.
     */
    public boolean isWildcard() {
        return false;
    }

    public SampleRule match(Map<String, String> map) {
        // The first group in sorted key order that yields a rule wins, even if a later group would
        // also match.
        for (KeyRuleGroup keyRuleGroup : this.rules) {
            SampleRule rule = keyRuleGroup.match(map);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }
}
