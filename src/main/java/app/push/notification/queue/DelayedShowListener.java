/*
 * Handles show events for delayed push messages by passing them back to the PushShowController
 * given at construction. When a message is shown, it sets the controller's pervadeStopped flag and
 * then sends a pervade broadcast with the stored tag. An overdue message is marked through the
 * controller. Delay events are ignored.
 */
package app.push.notification.queue;

import android.content.Context;

import push.message.PushMessage;
import push.show.handler.ShowCallback;

public class DelayedShowListener implements ShowCallback {
    public final PushShowController pushShowController;
    public final String tag;

    public DelayedShowListener (PushShowController pushShowController, String tag) {
        this.pushShowController = pushShowController;
        this.tag = tag;
    }

    @Override 
    public void onDelay(Context context, PushMessage pushMessage, long delayMillis) {
    }

    @Override 
    public void onShow(Context context, PushMessage pushMessage) {
        // The flag is set before the broadcast goes out, so the controller already shows the
        // stopped state when it is sent.
        this.pushShowController.pervadeStopped = true;
        this.pushShowController.sendPervadeBroadcast(context, pushMessage, this.tag);
    }

    @Override 
    public void onOverdue(Context context, PushMessage pushMessage) {
        this.pushShowController.markOverdue(context, pushMessage);
    }
}
