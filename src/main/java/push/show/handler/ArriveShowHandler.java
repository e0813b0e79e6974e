/*
 * Decides on arrival whether a message is shown or reported overdue, using only its show_end_time
 * entry.
 */
package push.show.handler;

import android.content.Context;

import app.util.CommonUtils;
import push.message.PushMessage;

public class ArriveShowHandler extends ShowHandler {

    @Override
    public void handleMsg(PushMessage msg) {
        long showEndTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_end_time"));
        long recvTime = msg.mRecvTime;
        long currentTimeMillis = System.currentTimeMillis();
        CommonUtils.logInfo("ups-push_show",
                String.format("ArriveShowHandler, handleMsgImpl, showEndTime=%s, recvTime=%s, currentTime=%s",
                        showEndTime, recvTime, currentTimeMillis));
        // A value of -1 is treated as no end time, so such a message is always shown; otherwise
        // the message is overdue once its end time has passed.
        if (showEndTime != -1 && showEndTime < currentTimeMillis) {
            mCallback.onOverdue(mContext, msg);
        } else {
            mCallback.onShow(mContext, msg);
        }

    }

    public ArriveShowHandler(Context context, ShowCallback callback) {
        super(context, callback);
    }

}
