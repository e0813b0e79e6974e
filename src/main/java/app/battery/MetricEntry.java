package app.battery;

/**
 * One sampled metric, keyed by name in the map passed to BatteryListener.onMetricsMap.
 */
public class MetricEntry {
}
