package net.valsarex.stat;

/**
 * An event of one request passed down the hub's listeners: its code, a description, the
 * request's statistic and any extra data.
 */
public class RequestEvent {
    public final int code;
    public final String desc;
    public final RequestStatistic statistic;
    public final Object data;

    public RequestEvent(int code, String desc, RequestStatistic statistic, Object data) {
        this.code = code;
        this.desc = desc;
        this.statistic = statistic;
        this.data = data;
    }
}
