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

    public DnsAisle(JSONObject jSONObject) {
        this.port = jSONObject.optInt("port");
        this.protocol = jSONObject.optString("protocol", (String)null);
        this.cto = jSONObject.optInt("cto");
        this.rto = jSONObject.optInt("rto");
        this.retry = jSONObject.optInt("retry");
        this.heartbeat = jSONObject.optInt("heartbeat");
        this.rtt = jSONObject.optString("rtt", (String)null);
    }
}
