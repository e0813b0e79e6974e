/*
 * Applies a display window to a message using its receive time and its optional show_time and
 * show_end_time entries, and reports the result through the callback.
 */
package push.show.handler;

import android.content.Context;

import app.util.CommonUtils;
import push.message.PushMessage;

/**
 * 消息处理流程：判断当前消息是否过期，未过期且已到显示时间则显示
 */
public class PervadeShowHandler extends ShowHandler {

    @Override
    public void handleMsg(PushMessage msg) {
        long showTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_time"));
        long showEndTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_end_time"));
        long recvTime = msg.mRecvTime;
        CommonUtils.logInfo("ups-push_show", String.format(
                "PervadeShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s", showTime,
                showEndTime, recvTime));
        // A missing show_time (-1) defaults to the receive time.
        if (showTime == -1) {
            showTime = msg.mRecvTime;
        }
        if (showEndTime == -1) {
            // A missing end time defaults to 14,400,000 ms (four hours) after the start. For
            // example, a start of 1,000,000 gives an end of 15,400,000.
            showEndTime = showTime + 14400000L;
        }
        long currentTimeMillis = System.currentTimeMillis();
        CommonUtils.logInfo("ups-push_show", String.format("PervadeShowHandler, handleMsgImpl, currentTimeMillis=%s",
                currentTimeMillis));
        // Overdue is checked before show. While the current time is still before showTime, neither
        // branch runs and no callback is made.
        if (currentTimeMillis > showEndTime) {
            CommonUtils.logInfo("ups-push_show", "PervadeShowHandler, performPushMsgOverdue");
            mCallback.onOverdue(mContext, msg);

        } else if (currentTimeMillis >= showTime) {
            CommonUtils.logInfo("ups-push_show", "PervadeShowHandler, performPushShow");
            mCallback.onShow(mContext, msg);
        }
    }

    public PervadeShowHandler(Context context, ShowCallback callback) {
        super(context, callback);
    }
}
