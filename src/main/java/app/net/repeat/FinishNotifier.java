/*
 * Sends the final event of a request to the network listener, then ends the shared body stream and
 * records timing. Before the callback it sets lastProcessTime to the time since the response ended
 * and oneWayTime to the total time since start plus the retry cost. Afterwards callbackTime
 * measures the callback and the stream end together. The timing then goes to the stat delegate
 * chain and to the reporter keyed by the request.
 */
package app.net.repeat;

import anetwork.channel.aidl.DefaultFinishEvent;

import app.listener.EventHub;
import app.monitor.StatListener;

import app.net.channel.aidl.NetworkListener;

import app.net.stats.StatReporter;

import app.stats.RequestTiming;

import net.valsarex.util.LogUtil;

public class FinishNotifier implements Runnable {

    public final ShareStats stats;
    public final DefaultFinishEvent finishEvent;
    public final NetworkListener listener;

    public FinishNotifier(ShareStats shareStats, DefaultFinishEvent finishEvent, NetworkListener listener) {
        this.stats = shareStats;
        this.finishEvent = finishEvent;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (finishEvent != null) {
            finishEvent.ea(null);
        }

        try {
            long finishTime = System.currentTimeMillis();
            RequestTiming timeInfo;
            if ((timeInfo = finishEvent.SLa) != null) {
                timeInfo.lastProcessTime = finishTime - timeInfo.rspEnd;
                long oneWayTime = timeInfo.retryCostTime;
                // With start 1000, finish 1500 and retryCostTime 200, oneWayTime is 1500 - 1000 +
                // 200 = 700.
                timeInfo.oneWayTime = finishTime - timeInfo.start + oneWayTime;
                finishEvent.od().filledBy(timeInfo);
            }

            // The callback has its own catch so that a listener failure still lets the stream be
            // ended and the timing be reported.
            try {
                listener.onFinished(finishEvent);
            } catch (Throwable throwable) {
                LogUtil.info("anet.Repeater", "onFinished callback failed: " + throwable, stats.seqNo);
            }

            // writeEnd runs after onFinished, so a reader of the stream sees the end of data only
            // after the finish callback has been made.
            if (stats.inputStream != null) {
                stats.inputStream.writeEnd();
            }

            if (timeInfo != null) {
                // Measured from the same finishTime, so callbackTime covers both onFinished and
                // writeEnd.
                timeInfo.callbackTime = System.currentTimeMillis() - finishTime;
                if (LogUtil.isLoggable(2)) {
                    LogUtil.info("anet.Repeater", timeInfo.toString(), stats.seqNo);
                }
                // Walks two levels of delegates, each cast to HubDispatcher, and dispatches only
                // when both levels are set.
                StatListener hubListener = ((EventHub.HubDispatcher) EventHub.listener).delegate;
                if (hubListener != null) {
                    StatListener delegate = ((EventHub.HubDispatcher) hubListener).delegate;
                    if (delegate != null) {
                        ((EventHub.HubDispatcher) delegate).dispatch(timeInfo);
                    }
                }

                StatReporter.Holder.instance.report(stats.config.getRequestKey(), finishEvent.od());
            }
        } catch (Throwable throwable) {
            LogUtil.info("anet.Repeater", "finish notify failed: " + throwable, stats.seqNo);
        }
    }
}
