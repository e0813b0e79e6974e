/*
 * Mutable counters and rates for network speed sampling, partly reset by ResetListener.
 */
package app.netstat;

public class NetStats {
    public long sampleTime = 0;
    public double sampleX, sampleY, sampleZ;
    public double totalA = 0, totalB = 0;
    public double rateA, rateB, rateC, rateD;
    public double averageRate = 0;
}
