package net.valsarex.stat;

import app.stats.RequestTiming;

/**
 * What is known about one request when it ends: its status code and message, when its response
 * ended, and the spans taken from its timing.
 */
public class RequestStatistic {
    public int statusCode;
    public String msg;
    public long start;
    public long rspEnd;
    public long oneWayTime;
    public long lastProcessTime;

    public void filledBy(RequestTiming timing) {
        start = timing.start;
        rspEnd = timing.rspEnd;
        oneWayTime = timing.oneWayTime;
        lastProcessTime = timing.lastProcessTime;
    }

    @Override
    public String toString() {
        return "RequestStatistic[statusCode=" + statusCode + ", msg=" + msg + ", oneWayTime=" + oneWayTime + "]";
    }
}
