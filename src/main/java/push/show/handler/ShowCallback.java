/*
 * Receives the outcome a show handler picks: show now, drop as overdue, or delay.
 */
package push.show.handler;

import android.content.Context;

import push.message.PushMessage;

public interface ShowCallback {
    /**发送通知*/
    void onShow(Context context, PushMessage msg);
    /**信息已过期，不发送通知*/
    void onOverdue(Context context, PushMessage msg);
    /**延后下发*/
    void onDelay(Context context, PushMessage msg, long delayMillis);
}
