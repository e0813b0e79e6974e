/*
 * Builds a PushMessage from the plain JSON layout. Ids, business type, command and data come from
 * the nested "exts" object, and the notification fields come from the top level into a fresh
 * string map.
 */
package app.push.parse;

import push.show.api.MessageParser;
import push.message.PushMessage;

import java.util.HashMap;

import org.json.JSONObject;

public class BasicMessageBuilder implements MessageParser {

	@Override
	public PushMessage parse(JSONObject json) {
		PushMessage message = new PushMessage();
		HashMap<String, String> data = new HashMap<String, String>();
		message.mNotificationData = data;
		try {
			JSONObject execInfo = json.optJSONObject("exts");
			if (execInfo != null) {
				message.mMsgId = execInfo.optString("msgId");
				message.mBusinessType = execInfo.optString("bus");
				message.mCmd = execInfo.optString("cmd");
				message.mData = execInfo.optString("data");
			}

			data.put("ticker", json.optString("ticker"));
			data.put("title", json.optString("title"));
			data.put("text", json.optString("text"));
			data.put("url", json.optString("url"));
			// Sound becomes "1" when the field is "default" or absent, and "0" otherwise; for
			// example, "chime" gives "0".
			data.put("sound",
					"default".equals(json.optString("sound", "default")) ? "1"
							: "0");
			data.put("icon", json.optString("img"));

			message.mRecvTime = json.optLong("recv_time", System.currentTimeMillis());

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return message;
	}

}
