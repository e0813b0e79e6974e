/*
 * Records the most recent statistic per request key in a concurrent map; a new report for the same
 * key replaces the old one, and Holder creates the shared instance on first use.
 */
package app.net.stats;

import net.valsarex.stat.RequestStatistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest statistic reported for each request key.
 */
public class StatReporter {
    public final Map<String, RequestStatistic> latest = new ConcurrentHashMap<>();

    public static class Holder {
        public static final StatReporter instance = new StatReporter();
    }

    public void report(String requestKey, RequestStatistic statistic) {
        if (requestKey != null && statistic != null) {
            latest.put(requestKey, statistic);
        }
    }
}
