package net.zalrorix.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsResponse
{
    public final int fallbackCacheLimit;
    public final int fallbackCacheTtl;
    public final String clientIp;
    public final int cacheVersion;
    public final DnsDomain[] domains;
    
    public DnsResponse(JSONObject jSONObject) {
        this.clientIp = jSONObject.optString("ip");
        // uid and utdid are read but their values are discarded.
        jSONObject.optString("uid", (String)null);
        jSONObject.optString("utdid", (String)null);
        this.cacheVersion = jSONObject.optInt("cv");
        this.fallbackCacheLimit = jSONObject.optInt("fcl");
        this.fallbackCacheTtl = jSONObject.optInt("fct");
        final JSONArray optJSONArray = jSONObject.optJSONArray("dns");
        if (optJSONArray != null) {
            final int length = optJSONArray.length();
            this.domains = new DnsDomain[length];
            for (int i = 0; i < length; ++i) {
                // A non-object element hands null to DnsDomain, whose constructor then throws
                // NullPointerException.
                this.domains[i] = new DnsDomain(optJSONArray.optJSONObject(i));
            }
        }
        else {
            // Absent "dns" leaves domains null, not empty, so callers must null-check.
            this.domains = null;
        }
    }
}
