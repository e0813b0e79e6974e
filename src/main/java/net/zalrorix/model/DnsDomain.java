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

    public DnsDomain(JSONObject jSONObject) {
        this.host = jSONObject.optString("host");
        // A missing or non-numeric ttl yields 0.
        this.ttl = jSONObject.optInt("ttl");
        this.safeAisles = jSONObject.optString("safeAisles");
        // cname and unit default to null when missing, unlike host and safeAisles, which default
        // to an empty string.
        this.cname = jSONObject.optString("cname", (String)null);
        this.unit = jSONObject.optString("unit", (String)null);
        // clear is an integer flag; only exactly 1 counts as cleared.
        this.cleared = (jSONObject.optInt("clear") == 1);
        this.effectNow = jSONObject.optBoolean("effectNow");
        JSONArray optJSONArray = jSONObject.optJSONArray("ips");
        if (optJSONArray != null) {
            final int length = optJSONArray.length();
            this.ips = new String[length];
            for (int i = 0; i < length; ++i) {
                this.ips[i] = optJSONArray.optString(i);
            }
        }
        else {
            this.ips = null;
        }
        final JSONArray optJSONArray2 = jSONObject.optJSONArray("sips");
        // An empty sips array becomes null, whereas an empty ips array stays a zero-length array.
        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
            final int length2 = optJSONArray2.length();
            this.sips = new String[length2];
            for (int j = 0; j < length2; ++j) {
                this.sips[j] = optJSONArray2.optString(j);
            }
        }
        else {
            this.sips = null;
        }
        final JSONArray optJSONArray3 = jSONObject.optJSONArray("aisles");
        if (optJSONArray3 != null) {
            final int length2 = optJSONArray3.length();
            this.aisles = new DnsAisle[length2];
            for (int i = 0; i < length2; ++i) {
                this.aisles[i] = new DnsAisle(optJSONArray3.optJSONObject(i));
            }
        }
        else {
            this.aisles = null;
        }
    }
}
