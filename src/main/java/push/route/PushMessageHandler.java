/*
 * Takes a raw push from a channel and parses it. It drops the message when its item id or compact
 * message id is already among the stored recent ids. Otherwise it records those ids, passes the
 * message to the handler the registry finds for its business type, and bumps the arrival counters.
 * Every parsed message is reported with its duplicate flag. A body that fails to parse but is
 * still JSON is reported as a bad push, with whatever ids can be read from it.
 */
package push.route;

import android.content.Context;

import app.packages.CommonUtils;
import push.message.PushMessage;
import push.message.PushPrefs;
import app.push.parse.PushBodyParser;
import push.show.api.HandlerRegistry;
import push.show.api.MessageHandler;
import push.stat.PushStatReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    public HandlerRegistry registry;
    public PushBodyParser parser;
    public PushStatReporter reporter;

    /**
     * msgId is the channel's own id, rawMessage is the body to parse, and channel is the name
     * stored on the message.
     */
    public void onMessage(Context context, String msgId, String rawMessage, String channel) {
        app.util.CommonUtils.logDebug("ups-push_show", "onMessage:channel=" + channel + ", msg=" + rawMessage);
        PushMessage message = this.parser.parse(rawMessage);
        if (message != null) {
            message.mPushChannel = channel;
            // The channel's own message id, when the body carries none, for the click and
            // dismiss reports to the channel.
            if (CommonUtils.isEmpty(message.mTbMsgId)) {
                message.mTbMsgId = msgId;
            }
            boolean duplicate = false;
            // Messages flagged with test "1" skip the duplicate check entirely. They are therefore
            // always delivered, and their ids are still recorded below.
            if (!"1".equals(message.mNotificationData.get("test"))) {
                // Three stored lists are searched, each a "|"-separated string split into ids: one
                // under this message's recent key, one shared list and one local list.
                String[] msgs = CommonUtils.split(PushPrefs.getString(context, "recent_msgs_" + PushPrefs.getRecentKey(message)), "|");
                String[] recentMsgs = CommonUtils.split(PushPrefs.getString(context, "recent_msgs"), "|");
                String[] localMsgs = CommonUtils.split(PushPrefs.getString(context, "recent_msgs_local"), "|");
                //首先判断是否是重复的itemId
                if (!CommonUtils.isEmpty(message.mItemId)) {

                    for (String id : msgs) {
                        if (message.mItemId.equals(id)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        for (String id : recentMsgs) {
                            if (message.mItemId.equals(id)) {
                                duplicate = true;
                                break;
                            }
                        }
                    }

                    if (!duplicate) {
                        for (String id : localMsgs) {
                            if (message.mItemId.equals(id)) {
                                duplicate = true;
                                break;
                            }
                        }
                    }
                }

                // 如果没有发现重复itemId, 再比较紧凑格式的消息id
                if (!duplicate) {
                    String localCompactMsgId = message.getLocalCompactMsgId();
                    if (!CommonUtils.isEmpty(localCompactMsgId)) {
                        for (String id : msgs) {
                            if (localCompactMsgId.equals(id)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            for (String id : recentMsgs) {
                                if (localCompactMsgId.equals(id)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The report is sent before the duplicate flag is acted on, so duplicates are counted
            // too.
            this.reporter.reportPushDetail(context, message, duplicate);
            boolean interceptedMessage = false;
            if (duplicate) {
                app.util.CommonUtils.logDebug("ups-push_show", "itemId=" + message.mItemId + ",msgId=" + message.mMsgId + " is duplicate");
                interceptedMessage = true;
            } else {
                // Both ids are stored under the message's recent key, so a later copy of this
                // message is found by the per-key lookup above.
                String key = PushPrefs.getRecentKey(message);
                PushPrefs.addRecentMsg(context, message.getLocalCompactMsgId(), key);
                PushPrefs.addRecentMsg(context, message.mItemId, key);
            }
            // interceptedMessage always equals duplicate here, so only duplicates are held back.
            if (!interceptedMessage) {
                // A business type with no matching handler yields null. The message is then not
                // delivered, but its arrival is still recorded below.
                MessageHandler handler = this.registry.match(message.mBusinessType);
                if (handler != null) {
                    handler.deliver(message);
                }
                PushPrefs.recordArrival(context);
                // The count is stored as text, parsed and incremented on each delivery; for
                // example "4" becomes 5.
                PushPrefs.setLastArriveCount(context, app.util.CommonUtils.parseIntOrZero(PushPrefs.getString(context, "last_arrive_count")) + 1);
            }
        } else if (!CommonUtils.isEmpty(rawMessage)) {
            String msgIdFromServer = null;
            String bus = null;
            String pushMsgId = null;
            String itemId = "";
            JSONObject root = null;
            try {
                // Malformed JSON leaves root null, and then nothing is reported.
                root = new JSONObject(rawMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (root != null) {
                msgIdFromServer = root.optString("msgId");
                pushMsgId = root.optString("pushMsgId");

                JSONObject bodyObj = root.optJSONObject("notification");
                if (bodyObj != null) {
                    itemId = bodyObj.optString("item_id");
                }

                // A non-empty top-level bus wins. Only when it is empty are bus and pushMsgId read
                // from exts, and that pushMsgId then replaces the top-level one, even when it is
                // empty.
                bus = root.optString("bus");
                if (CommonUtils.isEmpty(bus)) {
                    bodyObj = root.optJSONObject("exts");
                    if (bodyObj != null) {
                        bus = bodyObj.optString("bus");
                        pushMsgId = bodyObj.optString("pushMsgId");
                    }
                }
                this.reporter.reportBadPush(channel, bus, msgIdFromServer, pushMsgId, itemId);
            }
        }
    }

    public PushMessageHandler(HandlerRegistry registry, PushBodyParser parser, PushStatReporter reporter) {
        this.registry = registry;
        this.parser = parser;
        this.reporter = reporter;
    }
}
