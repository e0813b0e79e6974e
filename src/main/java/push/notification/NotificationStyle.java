package push.notification;

import android.app.Notification;
import android.content.Context;

import app.push.notification.fill.HeadsUpInfo;
import push.show.api.LineBreakConfig;

/**
 * Both methods receive the same NotificationData; deliverHeadsUp also takes a prebuilt notification
 * and a heads-up builder.
 */
public interface NotificationStyle {
    boolean deliver(Context context, NotificationData notifyData, LineBreakConfig breakConfig);
    
    boolean deliverHeadsUp(Context context, NotificationData notifyData, Notification baseNotification, HeadsUpInfo.Builder headsUpBuilder);

}
