/*
 * Moves every task held back in a dispatcher's pending queue onto its log handler, keeping each
 * task's delay.
 */
package app.attr.core2;

import android.os.Handler;

public class QueueDrainer implements Runnable {
    public final HandlerDispatcher dispatcher;

    public QueueDrainer(HandlerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        // Holds the queue lock, so postOrQueue cannot add a task while the drain runs.
        synchronized (this.dispatcher.pendingTasks) {
            if (this.dispatcher.pendingTasks != null && !this.dispatcher.pendingTasks.isEmpty()) {
                for (HandlerDispatcher.PendingTask task = (HandlerDispatcher.PendingTask) this.dispatcher.pendingTasks.poll();
                     task != null;
                     task = (HandlerDispatcher.PendingTask) this.dispatcher.pendingTasks.poll()) {
                    Handler handler = this.dispatcher.logHandler;
                    Runnable runnable = task.task;
                    // The delay counts from the drain, not from the time of queuing; for example,
                    // a task queued with 500 ms runs 500 ms after this post.
                    handler.postDelayed(runnable, task.delay);
                }
            }
        }
    }
}
