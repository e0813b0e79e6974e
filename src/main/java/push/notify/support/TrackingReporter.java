/*
 * Sends each push statistic as a custom analytics hit named by ev_ac, carrying a copy of the
 * caller's map enriched with extra properties.
 */
package push.notify.support;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;
import app.base.net.HostUtil;
import push.show.api.StatsReporter;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * 推送日志中心上报
 */
public final class TrackingReporter implements StatsReporter {

    // 上报到UT
    @Override
    public void report(String ev_ct, String ev_ac, Map<String, String> aMap) {
        if (ev_ct == null) {
            Intrinsics.checkNotNullParameter(ev_ct, "ev_ct");
            throw null;
        }

        if (ev_ac == null) {
            Intrinsics.checkNotNullParameter(ev_ac, "ev_ac");
            throw null;
        }

        if (aMap == null) {
            Intrinsics.checkNotNullParameter(aMap, "aMap");
            throw null;
        }

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(ev_ac);

        // The copy keeps the puts below from changing the caller's map.
        HashMap map = new HashMap(aMap);

        // When the map holds a url with item_id or content_type query parameters, those values are
        // lifted into properties of their own; a missing or parameterless url adds nothing.
        String url = (String) map.get("url");

        if (url != null) {
            if (HostUtil.hasQueryParam(url, "item_id")) {
                map.put("item_id", HostUtil.getQueryParam(url, "item_id"));
            }

            if (HostUtil.hasQueryParam(url, "content_type")) {
                map.put("content_type", HostUtil.getQueryParam(url, "content_type"));
            }
        }

        // Written after the caller's entries, so ev_ct and spm override any same-named keys from
        // aMap.
        map.put("ev_ct", ev_ct);
        map.put("spm", CommonUtils.buildDefaultKey("unknown"));
        builder.setEventPage("page_vidchat_unknown");
        builder.setProperties(map);

        UTAnalytics analytics = UTAnalytics.s_instance;

        Intrinsics.checkNotNullExpressionValue(analytics, "UTAnalytics.getInstance()");

        // Each call sends one hit straight away through the default tracker.
        analytics.getDefaultTracker().send(builder.build());
    }
}
