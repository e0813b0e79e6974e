/*
 * Turns a raw push body string into a PushMessage. It finds the business name at the top level or
 * inside "exts", asks the registry for the matching parser, and stores the original text on the
 * result so toJson can rebuild it later.
 */
package app.push.parse;

import app.packages.CommonUtils;
import push.show.api.HandlerRegistry;
import push.show.api.MessageParser;
import push.message.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBodyParser {

	public HandlerRegistry router;

	public PushBodyParser(HandlerRegistry router) {
		this.router = router;
	}

	public PushMessage parse(String mOriginBody) {
		// Null comes back for an empty body, invalid JSON, or a business name with no registered
		// parser.
		if (CommonUtils.isEmpty(mOriginBody)) {
			return null;
		}

		JSONObject jo = null;
		try {
			jo = new JSONObject(mOriginBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jo == null) {
			return null;
		}
		String bizName = jo.optString("bus");
		if(CommonUtils.isEmpty(bizName)) {
			JSONObject extJson = jo.optJSONObject("exts");
			if(extJson != null) {
				bizName = extJson.optString("bus");
			}
		}
		// WAUP messages with style 14 are handled as feedback
		if ("WAUP".equals(bizName) && "14".equals(jo.optString("style"))) {
			bizName = "FEEDBACK";
		}
		MessageParser handler = router.match(bizName);
		if (handler != null) {
		    PushMessage msg = handler.parse(jo);
		    if(msg != null) {
		        msg.mOriginBody = mOriginBody;
            }
		    return msg;
		}
		return null;
	}

}
