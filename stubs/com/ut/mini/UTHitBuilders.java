package com.ut.mini;

import com.alibaba.analytics.core.model.LogField;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's hit builders (not served). A builder fills one hit map: page,
 * event id and arguments under the LogField names, and the properties under their own keys.
 */
public class UTHitBuilders {

    public static class UTHitBuilder {
        protected final Map<String, String> mHitMap = new HashMap<>();

        public UTHitBuilder setProperty(String key, String value) {
            if (key != null) {
                mHitMap.put(key, value);
            }
            return this;
        }

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    setProperty(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHitMap);
        }
    }

    /** A custom event: event id 19999, the event label as ARG1. */
    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            mHitMap.put(LogField.EVENTID.toString(), "19999");
            mHitMap.put(LogField.ARG1.toString(), eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String page) {
            mHitMap.put(LogField.PAGE.toString(), page);
            return this;
        }
    }

    /** A click on a control of a page: event id 2101, ARG1 is page_control. */
    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String page, String controlName) {
            mHitMap.put(LogField.EVENTID.toString(), "2101");
            mHitMap.put(LogField.PAGE.toString(), page);
            mHitMap.put(LogField.ARG1.toString(), page == null ? controlName : page + "_" + controlName);
        }

        /** A control of the page on screen now. */
        public UTControlHitBuilder(String controlName) {
            this(UTPageHitHelper.s_instance.getCurrentPageName(), controlName);
        }
    }
}
