package app.net.repeat;

/**
 * Settings of one request: its sequence number, the connect and read timeouts in milliseconds
 * and how many times it is retried.
 */
public class RequestConfig {
    public String seqNo;
    public int timeout = 10000;
    public int readTimeout = 10000;
    public int maxRetryTime;

    public RequestConfig(String seqNo) {
        this.seqNo = seqNo;
    }
}
