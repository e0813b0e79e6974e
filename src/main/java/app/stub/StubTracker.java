/*
 * Implements Tracker and declares no members of its own.
 */
package app.stub;

import app.tracker.Tracker;

public final class StubTracker implements Tracker {

}
