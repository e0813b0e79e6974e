/*
 * Receives push messages from a push channel. Silent notification messages are only reported;
 * every other message goes to the show controller if the flag for the current process state allows
 * it. Parsing is delegated to the message builder created in the constructor.
 */
package app.push.notification.queue;

import android.content.Context;

import app.push.parse.FullMessageBuilder;

import org.json.JSONObject;

import app.util.CommonUtils;
import push.message.PushMessage;
import push.show.api.MessageHandler;
import push.show.api.MessageParser;
import push.stat.PushStatReporter;

public class PushReceiver implements MessageHandler {
    public PushShowController showManager;
    public Context mContext;
    public MessageParser msgParser;

    /**
     * 推送通道接收消息
     *
     * @param msg
     */
    @Override
    public void deliver(PushMessage msg) {
        // A message counts as silent only when its command is "ntf" and its "silent" field parses
        // to 1; the parse falls back to 0, so without that field the message is not silent.
        boolean isSilentMsg = "ntf".equals(msg.mCmd) && CommonUtils.parseIntOr(msg.mNotificationData.get("silent"), 0) == 1;

        if (isSilentMsg) {
            statsReporter.reportSilentPush(mContext, msg);
            CommonUtils.logInfo("ups-push_show", "receive silent message from " + msg.mPushChannel);
            return;
        }
        // 当前进程重要性
        int importance = CommonUtils.getProcessState(mContext);
        boolean arriveFilter;
        // Process state 1 reads the "fg" flag, state 2 reads "bg", and any other value reads
        // "unactive". Each flag falls back to 1, so a message that carries none of them is passed
        // on to onPushArrive.
        switch (importance) {
            case 1:
                arriveFilter = CommonUtils.parseIntOr(msg.mNotificationData.get("fg"), 1) == 1;
                break;
            case 2:
                arriveFilter = CommonUtils.parseIntOr(msg.mNotificationData.get("bg"), 1) == 1;
                break;
            default:
                arriveFilter = CommonUtils.parseIntOr(msg.mNotificationData.get("unactive"), 1) == 1;
        }

        if (arriveFilter) {
            showManager.onPushArrive(mContext, msg);
        }
    }
    public PushStatReporter statsReporter;

    public PushReceiver(Context context, PushShowController controller, PushStatReporter stats) {
        mContext = context;
        showManager = controller;
        statsReporter = stats;
        msgParser = new FullMessageBuilder();
    }
    /**
     * 推送通道解析消息
     *
     * @param content
     * @return
     */
    @Override
    public PushMessage parse(JSONObject content) {
        return msgParser.parse(content);
    }
}
