package com.ut.mini.internal;

import com.alibaba.analytics.core.model.LogField;
import com.ut.mini.UTHitBuilders;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's raw hit builder (not served): page, event id, the three
 * arguments and the properties are given as they are.
 */
public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {
    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> properties) {
        mHitMap.put(LogField.PAGE.toString(), page);
        mHitMap.put(LogField.EVENTID.toString(), String.valueOf(eventId));
        mHitMap.put(LogField.ARG1.toString(), arg1);
        mHitMap.put(LogField.ARG2.toString(), arg2);
        mHitMap.put(LogField.ARG3.toString(), arg3);
        setProperties(properties);
    }
}
