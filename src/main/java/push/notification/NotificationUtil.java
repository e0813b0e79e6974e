/*
 * Posts notifications through the system NotificationManager. On API 26 and later it creates each
 * channel the first time its id is seen and records created ids in a synchronized set. It also
 * reports whether the app's notifications are enabled. Each method gets the Context from
 * app.packages.CommonUtils.get(), and the methods that catch exceptions print them and return
 * false.
 */
package push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.util.CommonUtils;
import androidx.core.app.NotificationManagerCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NotificationUtil {

    /**
     * Null below API 26; it is only read inside the API 26 branch.
     */
    public static final Set<String> createdChannelIds = 
            android.os.Build.VERSION.SDK_INT >= 26 ? Collections.synchronizedSet(new HashSet<String>()) : null;

    public static boolean postNotification(int id, Notification notification, ChannelConfig channelConf) {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {

		    if (android.os.Build.VERSION.SDK_INT >= 26) {

		    	// The notification's channel id must equal channelConf.mId.
		    	CommonUtils.checkState(
		    			java.util.Objects.equals(notification.getChannelId(), channelConf.mId), 
		    			"you should set channel id for Notification on Android O or above");

		        // A recorded id skips creation, so a channel's settings come from the first
		        // ChannelConfig posted with that id.
		        if (!createdChannelIds.contains(channelConf.mId)) {
		            NotificationChannel notificationChannel = new NotificationChannel(channelConf.mId, channelConf.mName, channelConf.importance);
		            notificationChannel.setDescription(channelConf.description);
		            notificationChannel.enableVibration(channelConf.vibrate);
		            // A null sound makes the channel silent.
		            if (channelConf.silent) {
		                notificationChannel.setSound(null, null);
		            }
		            try {
		                // The id is recorded only after creation succeeds, so a failed creation is
		                // tried again on the next post.
		                notificationManager.createNotificationChannel(notificationChannel);
		                // mark as created
		                createdChannelIds.add(channelConf.mId);
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
		    }

            try {
                // With a null tag the notification is keyed by id alone, so posting the same id
                // again replaces the earlier one.
                notificationManager.notify(null, id, notification);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean areNotificationsEnabled() {
        try {
            Context ctx = app.packages.CommonUtils.get();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            return notificationManager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is reported as notifications being disabled.
            return false;
        }
    }

    public static NotificationManager getNotificationManager() {
        Context ctx = app.packages.CommonUtils.get();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }
}
