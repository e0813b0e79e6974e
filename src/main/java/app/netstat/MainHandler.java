package app.netstat;

/**
 * Measures the line speed from the samples kept in its stats; lastSampleTime is shared by all
 * handlers.
 */
public class MainHandler {
    public static volatile long lastSampleTime = 0;
    public final NetStats stats = new NetStats();

    /**
     * Starts the measurement over: the samples, totals and rates are cleared.
     */
    public void reset() {
        stats.sampleX = stats.sampleY = stats.sampleZ = 0;
        stats.totalA = stats.totalB = 0;
        stats.rateA = stats.rateB = stats.rateC = stats.rateD = 0;
    }
}
