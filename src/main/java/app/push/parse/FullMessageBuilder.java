/*
 * Turns push JSON into a PushMessage in one of two layouts, chosen by whether a top-level "bus" is
 * present. Without it, the basic builder does the base parse, and the "data" string taken from
 * "exts" is expanded into notification fields. With it, every field is read from the top level,
 * the "data" object is expanded the same way, and "server_info" is copied into its own map. toJson
 * works the other way, adding the parsed extra fields back onto the stored original body.
 */
package app.push.parse;

import app.packages.CommonUtils;
import push.show.api.MessageParser;
import push.message.PushMessage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FullMessageBuilder implements MessageParser {

	@Override
	public PushMessage parse(JSONObject json) {
		PushMessage message = null;

		if (CommonUtils.isEmpty(json.optString("bus"))) {
			BasicMessageBuilder handler = new BasicMessageBuilder();
			message = handler.parse(json);
			try {
				// When mData is not valid JSON, the constructor throws and the catch below
				// swallows it, so channel, push_event and push_redisplay are left unset.
				if (!CommonUtils.isEmpty(message.mData)) {
					JSONObject jsonData = new JSONObject(message.mData);
					fillExtras(message, message.mNotificationData, jsonData);
					if (CommonUtils.isEmpty(message.mNotificationData.get("openWith"))) {
						message.mNotificationData.put("openWith", String.valueOf(1));
					}
				} else {
					// Without extra data, the display defaults are openWith 1, show_occasion 0 and
					// style 1.
					message.mNotificationData.put("openWith", String.valueOf(1));
				    message.mNotificationData.put("show_occasion", String.valueOf(0));
					message.mNotificationData.put("style", "1");
				}
				message.mPushChannel = json.optString("channel");
				message.mShowEvent = json.optInt("push_event", 0);
				message.mWillRedisplay = json.optBoolean("push_redisplay",false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			message = new PushMessage();
			HashMap<String, String> data = new HashMap<String, String>();
			message.mNotificationData = data;
			try {
				message.mMsgId = json.optString("msgId");
				message.mPushMsgId = json.optString("pushMsgId");
                message.mTbMsgId = json.optString("tbMsgId");
				message.mCmd = json.optString("cmd", "ntf");
				message.mCmdExpiredTime = json.optInt("cet", 0);
				message.mDelayExecRange = json.optInt("der", 0);
				message.mBusinessType = json.optString("bus");
				message.mData = json.optString("data");
				message.mStatsData = json.optString("stats");
				message.mPushChannel = json.optString("channel");
				message.mBusinessName = json.optString("business_name");
				message.mRecvTime = json.optLong("recv_time", System.currentTimeMillis());
				message.mShowEvent = json.optInt("push_event", 0);
				message.mWillRedisplay = json.optBoolean("push_redisplay", false);

				// notification
				data.put("ticker", json.optString("ticker"));
				data.put("title", json.optString("title"));
				// The "text" field wins, and "content" is used only when "text" is empty; for
				// example, content "Hi" with no text gives "Hi".
				String text = json.optString("content");
				String legacyText = json.optString("text");
				if (!CommonUtils.isEmpty(text) && CommonUtils.isEmpty(legacyText)) {
					legacyText = text;
				}
				data.put("text", legacyText);

				data.put("url", json.optString("url"));
				data.put("openWith", json.optString("openWith", String.valueOf(1)));
				data.put("sound", json.optString("sound"));
				data.put("vibrate", json.optString("vibrate"));
				data.put("deletable", json.optString("deletable"));
				data.put("light", json.optString("light"));
				data.put("forceShow", json.optString("forceShow"));
				data.put("icon", json.optString("icon"));
                data.put("icon2", json.optString("icon2"));
				data.put("poster", json.optString("poster"));
                data.put("style", json.optString("style"));
				JSONObject jsonNoti = json.optJSONObject("notification");
				if (jsonNoti != null) {
					data.put("fg", jsonNoti.optString("fg"));
					data.put("bg", jsonNoti.optString("bg"));
					data.put("unactive", jsonNoti.optString("unactive"));
				}
				// optJSONObject yields null when "data" is a string rather than an object, and
				// fillExtras then adds nothing.
				fillExtras(message, data, json.optJSONObject("data"));
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The server info map is set even when "server_info" is absent or the parse above
			// failed, so it is never null on this branch.
			HashMap<String, String> serverinfo = new HashMap<String, String>();
			message.mServerInfo = serverinfo;

			JSONObject jsonServerInfo = json.optJSONObject("server_info");
			if (jsonServerInfo != null) {
				Iterator<String> it = jsonServerInfo.keys();
				while (it != null && it.hasNext()) {
					String key = it.next();
					String val = jsonServerInfo.optString(key);
					serverinfo.put(key, val);
				}
			}
		}
		return message;
	}

	public static String toJson(PushMessage message) {
		// Returns null when there is no original body or it is not valid JSON; putOpt leaves out
		// any key whose value is null.
		String newBody = null;
		if (CommonUtils.isNotEmpty(message.mOriginBody)) {
			JSONObject jsonBody = null;
			try {
				jsonBody = new JSONObject(message.mOriginBody);
				jsonBody.putOpt("channel", message.mPushChannel);
				jsonBody.putOpt("tbMsgId", message.mTbMsgId);
				jsonBody.putOpt("business_name", message.mBusinessName);
				jsonBody.putOpt("push_event", message.mShowEvent);
				jsonBody.putOpt("push_redisplay", message.mWillRedisplay);
				jsonBody.putOpt("recv_time", message.mRecvTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonBody != null) {
				newBody = jsonBody.toString();
			}
		}
		return newBody;
	}

	public final void fillExtras(PushMessage message, HashMap<String, String> data,
			JSONObject jsonData) {
		// Every top-level key is copied as a string, with nested objects stored as their JSON
		// text, overwriting same-named keys already in the map, such as title.
		if (jsonData != null) {
			Iterator<String> it = jsonData.keys();
			while (it != null && it.hasNext()) {
				String key = it.next();
				String val = jsonData.optString(key);
				data.put(key, val);
			}
			JSONObject jsonExtra = jsonData.optJSONObject("extra");
			String value = jsonData.optString("language");
			// A top-level language wins, and the one inside "extra" is used only when that is
			// empty; an empty string is stored when neither exists.
			data.put("language", CommonUtils.isEmpty(value) && jsonExtra != null ? jsonExtra.optString("language") : value);
			if (jsonExtra != null) {
				data.put("pushsrc", jsonExtra.optString("pushsrc"));
				data.put("is_iflow", jsonExtra.optString("is_iflow"));
				// islogserver defaults to "1" when "extra" lacks it.
				data.put("islogserver", jsonExtra.optString("islogserver", "1"));
			}
			message.mItemId = jsonData.optString("item_id");
		}
	}

}
