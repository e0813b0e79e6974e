/*
 * Base for styles that change only the builder in deliver: its deliverHeadsUp accepts every input
 * and returns true without touching the notification or the HeadsUpInfo fields.
 */
package app.push.notification.fill;

import android.app.Notification;
import android.content.Context;

import push.notification.NotificationData;
import push.notification.NotificationStyle;

public abstract class PassThroughStyle implements NotificationStyle {

    @Override
    public boolean deliverHeadsUp(Context aContext, NotificationData aNotifyData, Notification aNotification, HeadsUpInfo.Builder aHeadsUpInfoBuilder) {
        return true;
    }
}
