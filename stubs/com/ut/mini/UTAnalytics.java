package com.ut.mini;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's entry point (not served). It sends nothing anywhere: every hit
 * given to the default tracker is kept in sentHits (page, event id and arguments under the
 * LogField names, with the properties), where a run or a test reads it back.
 */
public class UTAnalytics {
    public static final UTAnalytics s_instance = new UTAnalytics();

    public static final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The name of the DataWings instance that takes the analytics events. */
    public static String dataWingsInstanceName = "ut";

    private final UTTracker defaultTracker = new UTTracker();
    public boolean autoPageTrack = true;

    public static UTAnalytics getInstance() {
        return s_instance;
    }

    public static String getDataWingsInstanceName() {
        return dataWingsInstanceName;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void turnOffAutoPageTrack() {
        autoPageTrack = false;
    }
}
