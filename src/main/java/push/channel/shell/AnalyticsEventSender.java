/*
 * Turns push channel events into analytics records: the alive event becomes a UT custom hit on the
 * default tracker, and every other event is recorded through the DataWings instance that
 * UTAnalytics names. Both paths copy mapArgs into a new map before adding fixed keys, so the
 * caller's map is left unchanged. mapArgs must not be null, because the HashMap copy constructor
 * throws on null.
 */
package push.channel.shell;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;

import java.util.HashMap;
import java.util.Map;

import push.channel.base.callback.EventListener;

import app.packages.CommonUtils;

public final class AnalyticsEventSender implements EventListener {

    @Override
    public void onEvent(String eventId, Map<String, String> mapArgs) {
        // "alive" goes through the UT tracker, every other event through DataWings
        if("alive".equals(eventId)) {
            UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder(eventId);
            Map<String, String> properties = new HashMap<>(mapArgs);
            // The spm value and the page name below are fixed, so all alive hits report the same
            // unknown page whatever the caller passed.
            properties.put("spm", CommonUtils.buildDefaultKey("unknown"));
            hitBuilder.setEventPage("page_vidchat_unknown");

            hitBuilder.setProperties(properties);

            hitBuilder.setProperty("ev_ct", "push");

            UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
            tracker.send(hitBuilder.build());
        }else{
            HashMap<String, String> eventParams = new HashMap<>();

            Map<String, String> destMap = new HashMap<>(mapArgs);
            destMap.put("ev_ct", "push");
            // Put after the copy, so these two keys override any same-named keys in mapArgs; the
            // event id travels as ev_ac, e.g. "click" is sent as ev_ac=click with ev_ct=push.
            destMap.put("ev_ac", eventId);

            eventParams.putAll(destMap);

            // Each call records one sample named value under event id 65500 and log type ut, with
            // the merged map as its arguments.
            DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000,
                    new DataWings.Sample("value", 1L, 1),
                    new DataWings.Builder().build("lt", "ut").
                            build(LogField.EVENTID.toString(), "65500").build(eventParams));
        }
    }
}
