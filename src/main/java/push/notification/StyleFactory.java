/*
 * Builds the NotificationStyle for a message; implementations may return null.
 */
package push.notification;

import android.content.Context;

import push.message.PushMessage;

public interface StyleFactory {
    NotificationStyle create(Context context, PushMessage message);
}
