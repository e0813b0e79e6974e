package com.ut.mini;

/**
 * Stand-in for the analytics SDK's page helper (not served): the name of the page the tracker
 * saw appear last.
 */
public class UTPageHitHelper {
    public static final UTPageHitHelper s_instance = new UTPageHitHelper();

    public volatile String currentPageName;

    public String getCurrentPageName() {
        return currentPageName;
    }
}
