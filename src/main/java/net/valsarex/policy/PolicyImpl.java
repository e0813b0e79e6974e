/*
 * Keeps, for each host, a map from strategy to its count of consecutive failures, which
 * notifyConnEvent updates. A success deletes the strategy's entry and a failure adds one to it, so
 * a missing entry means no failures since the last success.
 */
package net.valsarex.policy;

import net.valsarex.Strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts, per host and strategy, the connection failures since the last success.
 */
public class PolicyImpl {
    public final Map<String, Map<Strategy, Integer>> failCounts = new ConcurrentHashMap<>();

    public void notifyConnEvent(String host, Strategy strategy, ConnEvent event) {
        if (host == null || strategy == null || event == null) {
            return;
        }
        Map<Strategy, Integer> counts = failCounts.get(host);
        if (counts == null) {
            // putIfAbsent followed by get means two threads that add the same host at once end up
            // sharing one inner map.
            failCounts.putIfAbsent(host, new ConcurrentHashMap<>());
            counts = failCounts.get(host);
        }
        if (event.isSuccess) {
            counts.remove(strategy);
        } else {
            counts.merge(strategy, 1, Integer::sum);
        }
    }
}
