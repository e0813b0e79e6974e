/*
 * Reports an event code together with message IDs and a string map of settings.
 */
package push.show.api;

import java.util.Map;

public interface StatsReporter {
    void report(String eventCode, String msgIds, Map<String, String> settings);
}
