/*
 * Unlike the real SDK's tracker, which queues hits for upload, this one only stores copies in
 * memory; page state is keyed weakly by the page object, so it goes once the page is collected,
 * and a page marked by skipPage is ignored by pageAppear but not by pageAppearDonotSkip.
 */
package com.ut.mini;

import android.view.View;

import com.alibaba.analytics.core.model.LogField;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the analytics SDK's tracker (not served). Hits are not sent anywhere: send() keeps
 * each one in UTAnalytics.sentHits. Page calls keep each page's name and properties, and
 * pageDisAppear records the page view as a hit (event id 2001) with them.
 */
public class UTTracker {
    public final Map<Object, String> pageNames = new WeakHashMap<>();
    public final Map<Object, Map<String, String>> pageProperties = new WeakHashMap<>();
    public final Map<Object, Boolean> skippedPages = new WeakHashMap<>();
    public final Map<View, Map<String, String>> exposureTags = new WeakHashMap<>();
    public Map<String, String> nextPageProperties;

    public synchronized void send(Map<String, String> hit) {
        if (hit != null) {
            UTAnalytics.sentHits.add(new HashMap<>(hit));
        }
    }

    public synchronized void pageAppear(Object page) {
        pageAppear(page, null);
    }

    public synchronized void pageAppear(Object page, String pageName) {
        if (page == null || Boolean.TRUE.equals(skippedPages.get(page))) {
            return;
        }
        pageAppearDonotSkip(page, pageName);
    }

    public synchronized void pageAppearDonotSkip(Object page) {
        pageAppearDonotSkip(page, null);
    }

    public synchronized void pageAppearDonotSkip(Object page, String pageName) {
        if (page == null) {
            return;
        }
        if (pageName == null) {
            pageName = pageNames.containsKey(page) ? pageNames.get(page) : page.getClass().getSimpleName();
        }
        pageNames.put(page, pageName);
        if (nextPageProperties != null) {
            getOrCreateProperties(page).putAll(nextPageProperties);
            nextPageProperties = null;
        }
        UTPageHitHelper.s_instance.currentPageName = pageName;
    }

    public synchronized void pageDisAppear(Object page) {
        if (page == null || !pageNames.containsKey(page)) {
            return;
        }
        String pageName = pageNames.get(page);
        Map<String, String> hit = new HashMap<>(getOrCreateProperties(page));
        hit.put(LogField.PAGE.toString(), pageName);
        hit.put(LogField.EVENTID.toString(), "2001");
        send(hit);
        if (pageName != null && pageName.equals(UTPageHitHelper.s_instance.currentPageName)) {
            UTPageHitHelper.s_instance.currentPageName = null;
        }
    }

    public synchronized void skipPage(Object page) {
        if (page != null) {
            skippedPages.put(page, Boolean.TRUE);
        }
    }

    public synchronized void updatePageName(Object page, String pageName) {
        if (page != null) {
            pageNames.put(page, pageName);
            UTPageHitHelper.s_instance.currentPageName = pageName;
        }
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (page != null && properties != null) {
            getOrCreateProperties(page).putAll(properties);
        }
    }

    public synchronized void updateNextPageProperties(Map<String, String> properties) {
        nextPageProperties = properties == null ? null : new HashMap<>(properties);
    }

    public synchronized Map<String, String> getPageProperties(Object page) {
        Map<String, String> properties = page == null ? null : pageProperties.get(page);
        return properties == null ? new HashMap<String, String>() : new HashMap<>(properties);
    }

    public synchronized void setExposureTag(View view, String name, String key, Map<String, String> properties) {
        if (view == null) {
            return;
        }
        Map<String, String> tag = properties == null ? new HashMap<String, String>() : new HashMap<>(properties);
        tag.put(LogField.ARG1.toString(), name);
        tag.put(LogField.ARG2.toString(), key);
        exposureTags.put(view, tag);
    }

    private Map<String, String> getOrCreateProperties(Object page) {
        Map<String, String> properties = pageProperties.get(page);
        if (properties == null) {
            properties = new HashMap<>();
            pageProperties.put(page, properties);
        }
        return properties;
    }
}
