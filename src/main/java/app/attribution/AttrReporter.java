package app.attribution;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AttrReporter {
    public long lastReportTime;

    /**
     * Sends one attribution_tracker hit. Status must be non-null; a null channel, pub or subpub is
     * sent as an empty string, so every key is always present.
     */
    public final void reportAttribution(String status, String channel, String pub, String subpub) {
        if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        }
        UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("attribution_tracker");
        Map hashMap = new HashMap();
        hashMap.put("spm", CommonUtils.buildDefaultKey("unknown"));
        hashMap.put("ev_ct", "attribution");
        hashMap.put("ret", status);
        hashMap.put("or_ch", channel == null ? "" : channel);
        hashMap.put("ret_pub", pub != null ? pub : "");
        hashMap.put("ret_spub", subpub != null ? subpub : "");
        uTCustomHitBuilder.setEventPage("page_vidchat_unknown");
        uTCustomHitBuilder.setProperties(hashMap);
        UTAnalytics instance = UTAnalytics.s_instance;
        // Throws if the analytics singleton has not been set yet.
        Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
        instance.getDefaultTracker().send(uTCustomHitBuilder.build());
    }
}
