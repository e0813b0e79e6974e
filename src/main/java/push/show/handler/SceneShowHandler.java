/*
 * Runs a message through its display window, an optional fixed delay, a network-type filter and a
 * scene filter. The run ends in one call to onShow, onDelay or onOverdue, or in no callback when a
 * check fails or the start time has not come. Timing is read from mNotificationData, the current
 * network from DeviceInfo, and the scene from mShowEvent.
 */
package push.show.handler;

import android.content.Context;

import device.rom.DateFormats;
import app.device.DeviceInfo;
import app.util.CommonUtils;
import push.message.PushMessage;

import java.text.SimpleDateFormat;

/**
 * 按显示时间窗口、网络类型及显示场景决定通知显示、延后或过期
 */
public class SceneShowHandler extends ShowHandler {

    @Override
    public void handleMsg(PushMessage msg) {
        long showTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_time"));
        int showDelay = CommonUtils.parseIntOrZero(msg.mNotificationData.get("show_delay"));
        long showEndTime = CommonUtils.parseDateToMillis(msg.mNotificationData.get("show_end_time"));
        long recvTime = msg.mRecvTime;
        CommonUtils.logDebug("ups-push_show", String
                .format("SceneShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, recvTime=%s, showdelay=%s",
                        showTime, showEndTime, recvTime, showDelay));
        // A missing show_time defaults to the receive time.
        if (showTime == -1) {
            showTime = msg.mRecvTime;
        }
        if (showEndTime == -1) {
            // A missing end time defaults to four hours (14,400,000 ms) after the start.
            showEndTime = showTime + 14400000L;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // A positive show_delay, in seconds, replaces the start with the receive time plus the
        // delay; for example, 30 gives recvTime + 30,000 ms. The end time was already fixed above,
        // so it still comes from the earlier start.
        if (showDelay > 0) {
            showTime = msg.mRecvTime + showDelay * 1000L;
        }
        SimpleDateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd HH:mm:ss");
        CommonUtils.logInfo("ups-push_show",
                String.format("SceneShowHandler, handleMsgImpl, showTime=%s, showEndTime=%s, curTime=%s",
                        dateFormat.format(showTime), dateFormat.format(showEndTime),
                        dateFormat.format(currentTimeMillis)));
        if (currentTimeMillis > showEndTime) {
            CommonUtils.logInfo("ups-push_show",
                    "SceneShowHandler, currentTimeMillis > showEndTime, performPushMsgOverdue");
            mCallback.onOverdue(mContext, msg);
        } else if (currentTimeMillis >= showTime) {
            // show_net codes 1 to 6 each restrict curNet to the listed values. Any other code,
            // including the default 0, leaves netMatch true.
            int showNet = CommonUtils.parseIntOr(msg.mNotificationData.get("show_net"), 0);
            int curNet = DeviceInfo.getNetworkType();
            CommonUtils.logInfo("ups-push_show", "SceneShowHandler, check network match: showNet，" + showNet + ",curNet," + curNet);
            boolean netMatch = true;
            switch (showNet) {
                case 1:
                    netMatch = curNet != 0 && curNet != -1;
                    break;
                case 2:
                    netMatch = curNet == 5;
                    break;
                case 3:
                    netMatch = curNet == 6;
                    break;
                case 4:
                    netMatch = curNet == 5 || curNet == 6;
                    break;
                case 5:
                    netMatch = curNet == 1 || curNet == 2
                            || curNet == 3
                            || curNet == 4;
                    break;
                case 6:
                    netMatch = curNet == -1;
                    break;
            }
            // A network mismatch returns with no callback, so the message is neither shown,
            // delayed nor marked overdue here.
            if (!netMatch) {
                CommonUtils.logInfo("ups-push_show", "SceneShowHandler, network not match");
                return;
            }
            String showScenes = msg.mNotificationData.get("scence");
            CommonUtils.logInfo("ups-push_show",
                    "SceneShowHandler, showScenes =" + showScenes + ", pushMsg.mShowEvent=" + msg.mShowEvent);
            // When scenes are given, the message shows only if one comma-separated entry equals
            // mShowEvent as a decimal string. Entries are not trimmed, so "1, 2" matches event 1
            // but not event 2.
            if (!app.packages.CommonUtils.isEmpty(showScenes)) {
                String[] scenes = showScenes.split(",");
                boolean hasMatchScene = false;
                for (String scene : scenes) {
                    if (scene.equals(String.valueOf(msg.mShowEvent))) {
                        hasMatchScene = true;
                    }
                }
                if (!hasMatchScene)
                    return;
            } else {
                long timeLeft = showEndTime - currentTimeMillis;
                // With no scenes and at least one hour (3,600,000 ms) left in the window, events 1
                // and 2 are delayed, and events 3 and 4 are delayed while the screen is inactive.
                // With under an hour left, the message shows whatever its event.
                if (timeLeft >= 3600000L) {
                    if (msg.mShowEvent == 1
                            || msg.mShowEvent == 2) {
                        CommonUtils.logInfo("ups-push_show",
                                "SceneShowHandler, handleMsgImpl, priority is low, push delay");
                        // The delay passed is the whole remaining window; for example, an end of
                        // 10:00 and a current time of 08:30 give 5,400,000 ms.
                        mCallback.onDelay(mContext, msg, timeLeft);
                        return;

                    } else if (msg.mShowEvent == 3
                            || msg.mShowEvent == 4) {
                        if (CommonUtils.isScreenInactive(mContext)) {
                            CommonUtils.logInfo("ups-push_show",
                                    "SceneShowHandler, handleMsgImpl, priority is default, should show headsup later, push delay");
                            mCallback.onDelay(mContext, msg, timeLeft);
                            return;
                        }

                    } else if (msg.mShowEvent != 5) {
                        // Events outside 1 to 5 return without a callback; event 5 falls through
                        // to onShow.
                        return;
                    }

                } else {
                    CommonUtils.logInfo("ups-push_show",
                            "SceneShowHandler, (showEndTime - currentTimeMillis) < ONE HOUR, performPushShow");
                }

            }
            // Reached only after the network check passes and there is a scene match, a permitted
            // event, or under an hour left.
            mCallback.onShow(mContext, msg);
        } else {
            // Before the start time, no callback is made.
            CommonUtils.logInfo("ups-push_show", "SceneShowHandler,currentTimeMillis < showTime not show");
        }

    }

    public SceneShowHandler(Context context, ShowCallback callback) {
        super(context, callback);
    }
}
