package com.ut.mini.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.analytics.core.model.LogField;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the analytics SDK's exposure tracking (not served). Once started for an activity,
 * each view of its window that carries an exposure tag (UTTracker.setExposureTag) is reported the
 * first time it is shown, as an exposure hit (event id 2201) kept with the other hits.
 */
public class UTTeamWork {
    private static final UTTeamWork instance = new UTTeamWork();

    public final Map<View, Boolean> exposed = new WeakHashMap<>();

    public static UTTeamWork getInstance() {
        return instance;
    }

    public void startExpoTrack(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reportExposures(root);
            }
        });
    }

    public void reportExposures(View root) {
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        Map<View, Map<String, String>> tags;
        synchronized (tracker) {
            tags = new HashMap<>(tracker.exposureTags);
        }
        for (Map.Entry<View, Map<String, String>> entry : tags.entrySet()) {
            View view = entry.getKey();
            if (view.getRootView() == root && view.isShown() && !exposed.containsKey(view)) {
                exposed.put(view, Boolean.TRUE);
                Map<String, String> hit = new HashMap<>(entry.getValue());
                hit.put(LogField.EVENTID.toString(), "2201");
                tracker.send(hit);
            }
        }
    }
}
