/*
 * Handles push messages by reporting them as silent pushes instead of displaying them, and parses
 * JSON into a PushMessage. Bodies without a "bus" business name go through the basic builder;
 * bodies with one keep only their message ids and business type.
 */
package app.push.fallback;

import android.content.Context;

import app.packages.CommonUtils;
import push.show.api.MessageHandler;
import app.push.parse.BasicMessageBuilder;
import push.message.PushMessage;
import push.stat.PushStatReporter;

import org.json.JSONObject;

public class FallbackMessageHandler implements MessageHandler {

	public Context mContext;
	public PushStatReporter host;
	
	public FallbackMessageHandler(Context aContext, PushStatReporter notifier) {
		mContext = aContext;
		host = notifier;
	}

	@Override
	public void deliver(PushMessage message) {
		// Delivery only hands the stored context and the message to the reporter, and nothing is
		// shown here.
		host.reportSilentPush(mContext, message);
	}

	@Override
	public PushMessage parse(JSONObject json) {
		PushMessage message = new PushMessage();
		String bizName = json.optString("bus");
		if (CommonUtils.isEmpty(bizName)) {
			BasicMessageBuilder handler = new BasicMessageBuilder();
			message = handler.parse(json);
		} else {
			message.mMsgId = json.optString("msgId");
			message.mPushMsgId = json.optString("pushMsgId");
			message.mBusinessType = bizName;
		}
		return message;
	}

}
