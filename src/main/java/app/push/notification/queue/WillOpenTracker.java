/*
 * Keeps an in-memory list of message ids marked for reopening. The list is built on first use from
 * two stored sources. Callers can check an id or remove it, and removal also clears its stored
 * flags. Each public method loads the list first, so no call order is required.
 */
package app.push.notification.queue;

import android.content.Context;

import app.util.CommonUtils;

import push.message.PushMessage;
import push.message.PushPrefs;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class WillOpenTracker {
    /**
     * 将要打开(willOpen)的消息id列表
     */
    public List<String> willOpenMsgIds;

    public final void loadWillOpenMsgIds(Context context) {

        // After the first load the cached list is reused, and neither stored source is read again.
        if (null == willOpenMsgIds) {

            String willOpenStr = PushPrefs.getPrefString(context, "will_open_msgs");

            String[] ids = app.packages.CommonUtils.split(willOpenStr, "|");
            // Vector synchronizes each list operation. Ids from the pipe-separated string come
            // first, then every value of the will-open map, so one id can appear twice.
            List<String> tmpWilOp = new Vector<String>();
            for (String id : ids) {
                if (!CommonUtils.isEmpty(id)) {
                    tmpWilOp.add(id);
                }
            }

            Map<String, Object> willOpMsgs = PushPrefs.getWillOpenMap(context);
            Set<Map.Entry<String, Object>> entries = willOpMsgs.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                tmpWilOp.add((String)entry.getValue());
            }
            willOpenMsgIds = tmpWilOp;
        }

    }
    public boolean isWillOpen(Context context, String msgId) {
        loadWillOpenMsgIds(context);
        // Answers from the cached list only; the stored flags are not checked per call.
        return willOpenMsgIds.contains(msgId);
    }
    public void removeWillOpen(Context context, PushMessage message, boolean increaseQuota) {
        loadWillOpenMsgIds(context);
        String messageId = message.getLocalCompactMsgId();
        String logMsg = messageId + " -- extra " + "msg overdue: " + increaseQuota;
        // Every matching entry is removed from the list, and prefs are cleared for the id.
        if (willOpenMsgIds.contains(messageId)) {
            while (willOpenMsgIds.remove(messageId)) {
            }
            PushPrefs.setWillOpenFlag(context, messageId, false);
            PushPrefs.saveWillOpen(context, messageId, "", false);
        }
    }
}
