package app.request.task;

import app.net.repeat.RequestConfig;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state of one request, read and written by the interceptor runnable, the send task and the
 * timeout task.
 */
public class TaskState {

    // unmodifiable fields
    public final RequestConfig config;

    public final String seqNo;

    // 执行状态标识
    public volatile AtomicBoolean isDone = new AtomicBoolean(false);

    /**
     * 可变的
     */
    public app.request.interceptor.RequestCallback listener;// concurrent request may change state


    /**
     * send task, set in  InterceptorRunnable
     */
    public volatile CancelableTask sendTask = null;

    /**
     * timeout future, used close timeout-task
     */
    public volatile Future timeoutFuture = null;

    public TaskState(RequestConfig config, app.request.interceptor.RequestCallback listener) {
        this.config = config;
        // TimeoutTask logs the seqNo to identify the request.
        this.seqNo = config.seqNo;
        this.listener = listener;

    }

    /**
     * cancel request sendTask
     */
    public void cancelSendTask() {
        if (sendTask != null) {
            sendTask.cancel();
            sendTask = null;
        }
    }

    /**
     * cancel timeout task
     */
    public void cancelTimeout() {
        // Reads the volatile field once so the null check and the cancel act on the same future.
        Future future = timeoutFuture;
        if (future != null) {
            // Passing true interrupts the timeout task if it is already running.
            future.cancel(true);
            timeoutFuture = null;
        }
    }



}
