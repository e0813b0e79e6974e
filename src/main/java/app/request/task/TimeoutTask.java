/*
 * Handles a request's timeout. Only the caller that flips isDone from false to true goes on, which
 * leaves later runs doing nothing. It records a -202 status if none was set, forwards a timeout
 * event to the listener two wrappers beneath EventHub.listener, cancels the send task and finishes
 * the callback with -202.
 */
package app.request.task;

import anetwork.channel.aidl.DefaultFinishEvent;
import app.request.entity.CallbackWrapper;
import app.listener.EventHub;
import net.valsarex.event.RequestListener;
import net.valsarex.stat.RequestEvent;
import net.valsarex.util.StatusText;

/**
 * request timeout task
 */
public class TimeoutTask implements Runnable {

    public final RequestTask requestTask;

    public TimeoutTask(RequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void run() {
        // set done flag

        if (requestTask.state.isDone.compareAndSet(false, true)) {
            // timeout Task may execute more than once

            net.valsarex.stat.RequestStatistic rs = requestTask.state.config.statistic;
            // A statusCode of 0 means no result was recorded yet; a nonzero code is kept, yet the
            // task is still cancelled and finished below.
            if (rs.statusCode == 0) {
                rs.statusCode = -202;
                rs.msg = StatusText.getMessage(-202);
                rs.rspEnd = System.currentTimeMillis();
                net.valsarex.util.LogUtil.error("anet.UnifiedRequestTask", "task time out", requestTask.state.seqNo, "rs", rs);
                // pass the timeout event to the listener wrapped two levels below the hub's listener
                RequestListener hubListener = EventHub.listener;
                RequestEvent timeoutEvent = new RequestEvent(-202, null, rs, null);
                // Each level is cast to EventHub.ListenerWrapper; a null delegate at either level
                // skips the event.
                RequestListener wrapped = ((EventHub.ListenerWrapper) hubListener).delegate;
                if (wrapped != null) {
                    RequestListener target = ((EventHub.ListenerWrapper) wrapped).delegate;
                    if (target != null) {
                        ((EventHub.ListenerWrapper) target).onEvent(timeoutEvent);
                    }
                }
            }

            // Cancels and clears the send task before the callback is finished with -202.
            requestTask.state.cancelSendTask();
            // callback to biz
            ((CallbackWrapper) requestTask.state.listener).onFinish(new DefaultFinishEvent(-202, null, rs));
        }
    }
}
