package app.attribution;

import android.os.SystemClock;
import android.util.Log;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Collects named timing marks and sends them, with the page context, as one start_tm hit.
 */
public final class ColdBootTracker {
    public static final ColdBootTracker INSTANCE = null;
    /**
     * Insertion order drives the delta calculation. Marking an existing name again updates its
     * time but keeps its first position.
     */
    public static Map<String, Long> startTimes = new LinkedHashMap<>();
    public static String pos = "0";
    public static String location = "";

    public static final void reportColdBoot(String str, String str2, String str3, String str4, long j) {
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "page");
            throw null;
        } else if (str2 == null) {
            Intrinsics.checkNotNullParameter(str2, "spm");
            throw null;
        } else if (str3 == null) {
            Intrinsics.checkNotNullParameter(str3, "ev_ct");
            throw null;
        } else if (str4 != null) {
            Map linkedHashMap = new LinkedHashMap();
            linkedHashMap.put("spm", str2);
            linkedHashMap.put("ev_ct", str3);
            linkedHashMap.put("pos", pos);
            linkedHashMap.put("location", location);
            linkedHashMap.put("reco_id", str4);
            linkedHashMap.put("item_id", String.valueOf(j));
            // Example: marks at 1000, 1250 and 1600 ms are sent as "0", "250" and "350".
            long j2 = 0;
            // each mark is reported as the time elapsed since the previous mark; the first one as 0
            for (Map.Entry<String, Long> entry : startTimes.entrySet()) {
                String str5 = (String) entry.getKey();
                long longValue = ((Number) entry.getValue()).longValue();
                Log.i("==ColdBootPerf==", new StringBuilder().append(j2 == 0 ? j2 : longValue - j2).append(' ').append(str5).append(' ').append(longValue).toString());
                if (j2 != 0) {
                    j2 = longValue - j2;
                }
                linkedHashMap.put(str5, String.valueOf(j2));
                j2 = longValue;
            }
            UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("start_tm");
            uTCustomHitBuilder.setEventPage(str);
            uTCustomHitBuilder.setProperties(linkedHashMap);
            UTAnalytics instance = UTAnalytics.s_instance;
            Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
            instance.getDefaultTracker().send(uTCustomHitBuilder.build());
            // Marks are cleared after sending, so the next report only covers marks made after
            // this one.
            startTimes.clear();
            restart = false;
        } else {
            Intrinsics.checkNotNullParameter(null, "recoId");
            throw null;
        }
    }

    public static final void setPos(String str) {
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "pos");
            throw null;
        } else if (!Intrinsics.areEqual("1", pos)) {
            pos = str;
        }
    }

    public static final void markTime(String str) {
        if (str != null) {
            // elapsedRealtime keeps counting through deep sleep, so the deltas include time the
            // device slept.
            startTimes.put(str, Long.valueOf(SystemClock.elapsedRealtime()));
        } else {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
    }

    public static final void setLocation(String str) {
        if (str != null) {
            location = str;
        } else {
            Intrinsics.checkNotNullParameter(null, "<set-?>");
            throw null;
        }
    }
    /**
     * True until the first report, and set true again by onDestroy.
     */
    public static boolean restart = true;

    public static final String getLocation() {
        return location;
    }

    /**
     * Resets restart and pos but keeps the marks and location.
     */
    public static final void onDestroy() {
        restart = true;
        pos = "0";
    }
}
