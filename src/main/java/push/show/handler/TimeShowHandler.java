/*
 * Shows a message only within its explicit show_time to show_end_time window. It delays the
 * message when it arrives early and treats missing or inverted bounds as overdue.
 */
package push.show.handler;

import android.content.Context;

import app.util.CommonUtils;
import push.message.PushMessage;

public class TimeShowHandler extends ShowHandler {

    @Override
    public void handleMsg(PushMessage msg) {
        long showTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_time"));
        long showEndTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_end_time"));
        long recvTime = msg.mRecvTime;
        CommonUtils.logInfo("ups-push_show", String.format(
                "TimeShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s", showTime,
                showEndTime, recvTime));
        // There is no default start here; without show_time, the message is overdue.
        if (showTime == -1) {
            mCallback.onOverdue(mContext, msg);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        CommonUtils.logInfo("ups-push_show", String.format("TimeShowHandler, handleMsgImpl, currentTimeMillis=%s",
                currentTimeMillis));
        if (currentTimeMillis < showTime) {
            // The delay is the time left until the start; for example, a start of 10:00 and a
            // current time of 09:30 give 1,800,000 ms.
            mCallback.onDelay(mContext, msg, showTime - currentTimeMillis);
        } else if (showEndTime == -1 || showTime > showEndTime || currentTimeMillis > showEndTime) {
            mCallback.onOverdue(mContext, msg);
        } else {
            mCallback.onShow(mContext, msg);
        }

    }

    public TimeShowHandler(Context context, ShowCallback callback) {
        super(context, callback);
    }
}
