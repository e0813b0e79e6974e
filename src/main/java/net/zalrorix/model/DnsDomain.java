/*
 * Builds a domain record from one JSON object, copying scalar fields with defaults and turning the
 * ips, sips and aisles arrays into Java arrays.
 */
package net.zalrorix.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsDomain
{
    public final String host;
    public final String unit;
    public final String cname;
    public final String[] ips;
    public final String[] sips;
    public final String safeAisles;
    public final int ttl;
    public final boolean cleared;
    public final boolean effectNow;
    public final DnsAisle[] aisles;

    public DnsDomain(JSONObject json) {
        this.host = json.optString("host");
        this.ttl = json.optInt("ttl");
        this.safeAisles = json.optString("safeAisles");
        // An absent cname or unit stays null, while an absent host or safeAisles becomes an empty
        // string.
        this.cname = json.optString("cname", (String)null);
        this.unit = json.optString("unit", (String)null);
        // Only a clear value of exactly 1 sets cleared, and a missing key reads as 0.
        this.cleared = (json.optInt("clear") == 1);
        this.effectNow = json.optBoolean("effectNow");
        JSONArray ipsArray = json.optJSONArray("ips");
        if (ipsArray != null) {
            final int length = ipsArray.length();
            this.ips = new String[length];
            for (int i = 0; i < length; ++i) {
                this.ips[i] = ipsArray.optString(i);
            }
        }
        else {
            // A missing ips key gives null, but an empty array that is present gives a zero-length
            // array.
            this.ips = null;
        }
        final JSONArray sipsArray = json.optJSONArray("sips");
        // Unlike ips, an empty sips array is also stored as null.
        if (sipsArray != null && sipsArray.length() > 0) {
            final int length = sipsArray.length();
            this.sips = new String[length];
            for (int j = 0; j < length; ++j) {
                this.sips[j] = sipsArray.optString(j);
            }
        }
        else {
            this.sips = null;
        }
        final JSONArray aislesArray = json.optJSONArray("aisles");
        if (aislesArray != null) {
            final int length = aislesArray.length();
            this.aisles = new DnsAisle[length];
            for (int i = 0; i < length; ++i) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // passed to DnsAisle as it is.
                this.aisles[i] = new DnsAisle(aislesArray.optJSONObject(i));
            }
        }
        else {
            this.aisles = null;
        }
    }
}
