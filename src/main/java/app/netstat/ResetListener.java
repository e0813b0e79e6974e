/*
 * On a tracker reset, clears the handler's sampling state so that measuring starts afresh.
 */
package app.netstat;

import app.tracker.Tracker;

public class ResetListener implements Tracker.Callback {
    public final MainHandler mainHandler;

    public ResetListener(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onReset(Tracker.Info info) {
        MainHandler mh = mainHandler;
        NetStats stats = mh.stats;
        stats.sampleTime = 0;
        stats.averageRate = 0;
        // This is a static field, so the reset clears the last sample time shared by every
        // MainHandler.
        MainHandler.lastSampleTime = 0;
        mh.reset();
    }
}
