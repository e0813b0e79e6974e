package app.core.main.common.stats;

/**
 * Remembers how the app was entered this time: "desk" from the launcher, "push", "applink" or
 * "deeplink" from InvokeActivity.
 */
public final class EntryTracker {
    public static final Companion Companion = new Companion();

    public static volatile String source;

    public static final class Companion {
        public final void setSource(String source) {
            EntryTracker.source = source;
        }
    }
}
