/*
 * Holds failure state shared as volatile statics, and getFailCount clears the count once failTime
 * lies in the past.
 */
package net.zalrorix.config;

public class FailureBackoff
{
    public static volatile double sampleRate;
    public static volatile double sampleRateLimit;
    public static volatile int failCount;
    public static volatile long failTime;
    public static FailureCallback failureListener;
    
    public static int getFailCount() {
        // For example, with failTime 1000 and the clock at 1001 the difference is positive, so
        // both fields reset and 0 is returned.
        if (FailureBackoff.failCount > 0 && System.currentTimeMillis() - FailureBackoff.failTime > 0L) {
            FailureBackoff.failTime = 0L;
            FailureBackoff.failCount = 0;
        }
        return FailureBackoff.failCount;
    }
}
