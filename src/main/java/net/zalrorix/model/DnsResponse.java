/*
 * Parses a DNS reply object into the client IP, cache settings and one DnsDomain for each entry of
 * its dns array.
 */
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
    
    public DnsResponse(JSONObject json) {
        this.clientIp = json.optString("ip");
        json.optString("uid", (String)null);
        json.optString("utdid", (String)null);
        // The cv, fcl and fct values read as 0 when they are absent or not numeric.
        this.cacheVersion = json.optInt("cv");
        this.fallbackCacheLimit = json.optInt("fcl");
        this.fallbackCacheTtl = json.optInt("fct");
        final JSONArray dnsArray = json.optJSONArray("dns");
        if (dnsArray != null) {
            final int length = dnsArray.length();
            this.domains = new DnsDomain[length];
            for (int i = 0; i < length; ++i) {
                this.domains[i] = new DnsDomain(dnsArray.optJSONObject(i));
            }
        }
        else {
            // With no dns array, domains is null rather than empty, while an empty array gives a
            // zero-length array.
            this.domains = null;
        }
    }
}
