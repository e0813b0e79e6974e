/*
 * Collects named timing marks and sends them as a single start_tm analytics hit. markTime stores
 * SystemClock.elapsedRealtime per name in an insertion-ordered map. reportColdBoot turns the marks
 * into gaps between consecutive marks and sends them with spm, ev_ct, pos, location, reco_id and
 * item_id. It then clears the marks and sets restart to false. setPos and setLocation update the
 * shared static fields, and onDestroy resets restart and pos.
 */
package app.attribution;

import android.os.SystemClock;
import android.util.Log;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ColdBootTracker {
    public static final ColdBootTracker INSTANCE = null;
    /**
     * Insertion order sets the order of the gaps; marking a name again updates its time but keeps
     * its first position.
     */
    public static Map<String, Long> startTimes = new LinkedHashMap<>();
    /**
     * Starts at "0"; once it is "1", setPos cannot change it until onDestroy resets it.
     */
    public static String pos = "0";
    public static String location = "";

    public static final void reportColdBoot(String page, String spm, String evCt, String recoId, long itemId) {
        if (page == null) {
            Intrinsics.checkNotNullParameter(page, "page");
            throw null;
        } else if (spm == null) {
            Intrinsics.checkNotNullParameter(spm, "spm");
            throw null;
        } else if (evCt == null) {
            Intrinsics.checkNotNullParameter(evCt, "ev_ct");
            throw null;
        } else if (recoId != null) {
            // The marks go into the same map as the fixed fields, so a mark with the same name as
            // one of them replaces that field.
            Map properties = new LinkedHashMap();
            properties.put("spm", spm);
            properties.put("ev_ct", evCt);
            properties.put("pos", pos);
            properties.put("location", location);
            properties.put("reco_id", recoId);
            properties.put("item_id", String.valueOf(itemId));
            long lastTime = 0;
            // each mark is reported as the time elapsed since the previous mark; the first one as 0
            for (Map.Entry<String, Long> entry : startTimes.entrySet()) {
                String name = entry.getKey();
                long time = entry.getValue().longValue();
                Log.i("==ColdBootPerf==", new StringBuilder().append(lastTime == 0 ? lastTime : time - lastTime).append(' ').append(name).append(' ').append(time).toString());
                // Example: marks a=1000, b=1250 and c=1600 report a=0, b=250 and c=350; lastTime
                // briefly holds the gap, then the current mark's time.
                if (lastTime != 0) {
                    lastTime = time - lastTime;
                }
                properties.put(name, String.valueOf(lastTime));
                lastTime = time;
            }
            UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("start_tm");
            hitBuilder.setEventPage(page);
            hitBuilder.setProperties(properties);
            UTAnalytics analytics = UTAnalytics.s_instance;
            Intrinsics.checkExpressionValueIsNotNull(analytics, "UTAnalytics.getInstance()");
            analytics.getDefaultTracker().send(hitBuilder.build());
            // Clearing after sending means each report covers only marks made since the previous
            // report.
            startTimes.clear();
            restart = false;
        } else {
            Intrinsics.checkNotNullParameter(null, "recoId");
            throw null;
        }
    }

    public static final void setPos(String newPos) {
        if (newPos == null) {
            Intrinsics.checkNotNullParameter(newPos, "pos");
            throw null;
        } else if (!Intrinsics.areEqual("1", pos)) {
            pos = newPos;
        }
    }

    public static final void markTime(String name) {
        if (name != null) {
            startTimes.put(name, Long.valueOf(SystemClock.elapsedRealtime()));
        } else {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
    }

    public static final void setLocation(String newLocation) {
        if (newLocation != null) {
            location = newLocation;
        } else {
            Intrinsics.checkNotNullParameter(null, "<set-?>");
            throw null;
        }
    }
    public static boolean restart = true;

    public static final String getLocation() {
        return location;
    }

    public static final void onDestroy() {
        restart = true;
        pos = "0";
    }
}
