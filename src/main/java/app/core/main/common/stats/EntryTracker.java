package app.core.main.common.stats;

import app.entry.EntrySource;

/**
 * Records how this session was entered (push, applink, deeplink): the entry1 value that every
 * analytics record carries.
 */
public final class EntryTracker {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void setSource(String source) {
            EntrySource.entry1 = source;
        }
    }
}
