/*
 * Stand-in for the vendor network SDK's finish event (the SDK is not served by any registry):
 * the final code and description of a request, its statistic and timing, the context it was made
 * with and its error body.
 */
package anetwork.channel.aidl;

import app.stats.RequestTiming;
import net.valsarex.stat.RequestStatistic;

public class DefaultFinishEvent {
    public int code;
    public String desc;
    public Object context;
    /**
     * The error body, read back from a parcel.
     */
    public Object Gj;
    public RequestStatistic statistic;
    /**
     * The request's timing, when it was measured.
     */
    public RequestTiming SLa;

    public DefaultFinishEvent(int code, String desc, RequestStatistic statistic) {
        this.code = code;
        this.desc = desc;
        this.statistic = statistic;
    }

    /**
     * Sets the context the event is delivered with.
     */
    public void ea(Object context) {
        this.context = context;
    }

    /**
     * The request's statistic.
     */
    public RequestStatistic od() {
        return statistic;
    }
}
