/*
 * Holds the TaskState of one request and defines the interceptor chain type, whose index is the
 * position of the next interceptor to call.
 */
package app.request.task;

import app.request.entity.CallbackWrapper;
import app.net.repeat.RequestConfig;
import app.request.interceptor.Interceptor;
import app.request.interceptor.RequestCallback;

/**
 * 管理一次Request过程
 */
public class RequestTask {

    /**
     * task state
     */
    public TaskState state;


    /**
     * interceptor chain
     */
    class Chain implements Interceptor.Chain {
        public int index = 0;

        public Chain(int index, net.valsarex.request.Request request, RequestCallback callback) {
            this.index = index;
        }

    }


    public RequestTask(RequestConfig config, CallbackWrapper listener) {
        // Copies the config's seqNo onto the callback wrapper, so the wrapper and TaskState carry
        // the same seqNo.
        listener.seqNo = config.seqNo;
        state = new TaskState(config, listener);
    }






}
