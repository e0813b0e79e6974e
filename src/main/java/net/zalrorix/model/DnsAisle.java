package net.zalrorix.model;

import org.json.JSONObject;

/**
 * One way to reach a host's IPs from a DNS answer: port and protocol, the connect and read
 * timeouts, retries and heartbeat; absent values read as 0 or null.
 */
public class DnsAisle
{
    public final int port;
    public final String protocol;
    public final int cto;
    public final int rto;
    public final int retry;
    public final int heartbeat;
    public final String rtt;

    public DnsAisle(JSONObject json) {
        this.port = json.optInt("port");
        this.protocol = json.optString("protocol", (String)null);
        this.cto = json.optInt("cto");
        this.rto = json.optInt("rto");
        this.retry = json.optInt("retry");
        this.heartbeat = json.optInt("heartbeat");
        this.rtt = json.optString("rtt", (String)null);
    }
}
