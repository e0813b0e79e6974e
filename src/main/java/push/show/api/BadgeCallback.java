/*
 * Callbacks that set or clear a badge count and decide whether a message may show.
 */
package push.show.api;

import android.content.Context;

import push.message.PushMessage;

public interface BadgeCallback {
    void setBadgeCount(int count);
    void clearBadge();
    boolean canShow(Context context, PushMessage pushMessage);
}
