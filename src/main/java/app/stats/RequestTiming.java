package app.stats;

/**
 * Times of one request in milliseconds: when it started and its response ended, what retries
 * cost, and the spans measured when it finished.
 */
public class RequestTiming {
    public long start;
    public long rspEnd;
    public long retryCostTime;
    public long oneWayTime;
    public long lastProcessTime;
    public long callbackTime;

    @Override
    public String toString() {
        return "RequestTiming[start=" + start + ", rspEnd=" + rspEnd + ", retryCostTime=" + retryCostTime
                + ", oneWayTime=" + oneWayTime + ", lastProcessTime=" + lastProcessTime + ", callbackTime=" + callbackTime + "]";
    }
}
