package app.net.repeat;

import android.net.Uri;

import net.valsarex.request.Request;
import net.valsarex.stat.RequestStatistic;

import java.util.Map;

/**
 * Settings of one request: its sequence number, the connect and read timeouts in milliseconds
 * and how many times it is retried; the request itself and the statistic it fills.
 */
public class RequestConfig {
    public String seqNo;
    public int timeout = 10000;
    public int readTimeout = 10000;
    public int maxRetryTime;
    public Request request = new Request();
    public final RequestStatistic statistic = new RequestStatistic();

    public RequestConfig(String seqNo) {
        this.seqNo = seqNo;
        this.request.seq = seqNo;
    }

    public String getUrlString() {
        return request.url;
    }

    public Map<String, String> getHeaders() {
        return request.getHeaders();
    }

    /**
     * The request's host, under which its statistics are reported.
     */
    public String getRequestKey() {
        return request.url == null ? null : Uri.parse(request.url).getHost();
    }
}
