package app.request.task;

/**
 * A send step of a request: it runs on the caller's thread and can be stopped before it
 * completes.
 */
public interface CancelableTask extends Runnable {
    void cancel();
}
