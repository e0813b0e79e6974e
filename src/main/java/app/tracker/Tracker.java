package app.tracker;

/**
 * A page's tracker. StubTracker, its one implementation, records nothing.
 */
public interface Tracker {
    /**
     * Told when a tracker's measurements start over.
     */
    interface Callback {
        void onReset(Info info);
    }

    /**
     * What a tracker passes along with a reset.
     */
    interface Info {
    }
}
