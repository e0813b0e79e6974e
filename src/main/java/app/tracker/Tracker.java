package app.tracker;

/**
 * A page's tracker. StubTracker, its one implementation, records nothing.
 */
public interface Tracker {
}
