package app.request.task;

/**
 * A send step of a request that can be stopped before it completes.
 */
public interface CancelableTask {
    void cancel();
}
