/*
 * Starts one request unless it is already done: with interceptors registered it hands the request
 * to the first one and stops; otherwise it may refresh the cache, runs the network send and arms
 * the timeout. The send task and timeout future go into the shared TaskState for TimeoutTask and
 * the cancel methods.
 */
package app.request.task;

import app.request.cache.CacheHelper;
import app.request.interceptor.InterceptorManager;
import app.request.interceptor.RequestCallback;
import app.cache.policy.CachePolicy;
import net.valsarex.thread.TaskScheduler;

import java.util.concurrent.TimeUnit;

/**
 * preprocess interceptor
 */
public class InterceptorRunnable implements Runnable {

    public final RequestTask requestTask;

    public InterceptorRunnable(RequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void run() {
        net.valsarex.request.Request request = requestTask.state.config.request;
        RequestCallback callback = requestTask.state.listener;
        // isDone is set once the request was cancelled or timed out, so nothing is sent.
        if (requestTask.state.isDone.get()) {
            net.valsarex.util.LogUtil.info("anet.UnifiedRequestTask", "request canneled or timeout in processing interceptor", request.seq);
            return;
        }
        int size = InterceptorManager.interceptors.size();
        if (size > 0) {
            // The chain starts at index 1 because interceptor 0 is called directly here.
            RequestTask.Chain chain = requestTask.new Chain(0 + 1, request, callback);
            InterceptorManager.interceptors.get(0).intercept(chain);
            return;
        }
        requestTask.state.config.request = request;
        requestTask.state.listener = callback;
        // Only an exact "no-cache" value in the Cache-Control header skips the cache update.
        if (CachePolicy.cacheUpdateEnabled && !"no-cache".equals(request.getHeaders().get("Cache-Control"))) {
            CacheHelper.update(requestTask.state.config.getUrlString(), requestTask.state.config.getHeaders());
        }

        // run send task
        requestTask.state.sendTask = new NetworkTask(requestTask.state, null);
        // The send runs on this thread, so the timeout is scheduled only after it returns; its
        // delay is (maxRetryTime + 1) * timeout ms, e.g. 2 retries at 10000 ms gives 30000 ms.
        requestTask.state.sendTask.run();
        // submit timeout task to timer
        requestTask.state.timeoutFuture = TaskScheduler.schedule(new TimeoutTask(requestTask), (long) ((requestTask.state.config.maxRetryTime + 1) * requestTask.state.config.timeout), TimeUnit.MILLISECONDS);

    }


}
