/*
 * Turns a push bundle into the navigation fields PushNavigator routes on. parsePushContent reads
 * the JSON string under push_content into a PushMessage. fromPushMessage then takes the url and
 * title from its notification data and pulls item_id and content_type from the url's query.
 */
package app.feed.analytics;

import android.os.Bundle;

import push.message.PushMessage;
import app.push.parse.FullMessageBuilder;
import app.base.net.HostUtil;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送展示中的Payload
 */
public final class PushPayload {

    public static final String ITEM_ID_KEY = "item_id";
    public static final String CONTENT_TYPE_KEY = "content_type";
    public String itemId;
    public String contentType;
    public String title;
    public String url;

    public static final PushPayload fromPushMessage(PushMessage pushMsg) {
        String url = pushMsg.mNotificationData.get("url");
        String title = pushMsg.mNotificationData.get("title");
        PushPayload pushPayload = new PushPayload();
        pushPayload.url = url;
        pushPayload.title = title;
        // Both ids come from the url, not from separate notification fields, so a url without
        // those parameters leaves routing without a content type.
        pushPayload.itemId = HostUtil.getQueryParam(url, ITEM_ID_KEY);
        pushPayload.contentType = HostUtil.getQueryParam(url, CONTENT_TYPE_KEY);
        return pushPayload;
    }

    public static final PushMessage parsePushContent(Bundle extraBundle) {
        if (extraBundle != null) {
            String pushContent = extraBundle.getString("push_content");
            // A null bundle, a missing key or a blank string all give null without parsing.
            // Invalid JSON is logged and also gives null.
            if (pushContent != null && !StringsKt.isBlank(pushContent)) {
                try {
                    JSONObject jsonObj = new JSONObject(pushContent);
                    return new FullMessageBuilder().parse(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
