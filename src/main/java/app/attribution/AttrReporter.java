/*
 * Sends one attribution_tracker custom hit through the UTAnalytics default tracker on each call.
 */
package app.attribution;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AttrReporter {
    public long lastReportTime;

    public final void reportAttribution(String status, String channel, String pub, String subpub) {
        // Only status is mandatory; a null channel, pub or subpub is sent as an empty string, so
        // every hit carries all six properties.
        if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        }
        UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("attribution_tracker");
        Map properties = new HashMap();
        // spm comes from CommonUtils.buildDefaultKey and the page name is fixed, so hits differ
        // only in status, channel and publisher values.
        properties.put("spm", CommonUtils.buildDefaultKey("unknown"));
        properties.put("ev_ct", "attribution");
        properties.put("ret", status);
        properties.put("or_ch", channel == null ? "" : channel);
        properties.put("ret_pub", pub != null ? pub : "");
        properties.put("ret_spub", subpub != null ? subpub : "");
        hitBuilder.setEventPage("page_vidchat_unknown");
        hitBuilder.setProperties(properties);
        UTAnalytics analytics = UTAnalytics.s_instance;
        Intrinsics.checkExpressionValueIsNotNull(analytics, "UTAnalytics.getInstance()");
        analytics.getDefaultTracker().send(hitBuilder.build());
    }
}
