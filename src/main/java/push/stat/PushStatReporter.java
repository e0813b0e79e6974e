/*
 * Turns push messages and events into string maps and sends each one through the injected
 * StatsReporter under the "push" category with an event name. Several reports start from
 * buildPushParams, which copies message and notification fields, and then add entries of their
 * own. getProcessState and isRealtime supply the shared app-state and real-time values. Nothing is
 * kept between calls except the reporter.
 */
package push.stat;

import android.content.Context;

import app.device.DeviceInfo;
import app.packages.CommonUtils;
import util.text.StringFormatter;
import push.message.PushMessage;
import push.message.PushPrefs;
import push.show.api.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/*
 * 统计上报
 */
public class PushStatReporter {
	/**
	 * Receives every report, so it must be non-null before any report method is called.
	 */
	public StatsReporter reporter;

	public PushStatReporter(StatsReporter reporter) {
		this.reporter = reporter;
	}

	public void reportPushShow(Context context, PushMessage pushMessage) {
		boolean isRealTime = isRealtime(pushMessage);
		HashMap<String, String> params = buildPushParams(pushMessage);
		params.put("action", "sys_show");
		params.put("real", isRealTime ? "1" : "0");// 是否即问即答
		params.put("app_stat", getProcessState(context));
		params.put("psh_pri", String.valueOf(pushMessage.mPriority));
		params.put("icon", String.valueOf(pushMessage.mIsDefaultIcon));
		// Each stored type score is added under a "psh_as_" prefix; for example, key "video" with
		// 0.7 becomes "psh_as_video"="0.7". A null or empty map adds nothing.
		HashMap<String, Object> typeScore = PushPrefs.getTypeScores(context, "push_from_type_score");
		if (typeScore != null && typeScore.size() > 0) {
			for (Map.Entry<String, Object> entry : typeScore.entrySet()) {
				params.put(StringFormatter.builderOf("psh_as_").append(entry.getKey()).toString(), String.valueOf(entry.getValue()));
			}
		}
		reporter.report("push", "push_show", params);
	}

	public void reportSilentPush(Context context, PushMessage pushMessage) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Builds its own map instead of using buildPushParams, so only the state, the network and
		// the three ids are sent.
		params.put("app_stat", getProcessState(context));
		params.put("net_stat", String.valueOf(DeviceInfo.getNetworkType()));
		params.put("bus", pushMessage.mBusinessType);
		params.put("msgid", pushMessage.mMsgId);
		params.put("puid", pushMessage.mPushMsgId);
		reporter.report("push", "silent_stat", params);
	}

	public void reportPushDetail(Context context, PushMessage pushMessage, boolean concat) {
		// Returns without reporting when the message is null or its local compact id or channel is
		// empty.
		if (pushMessage == null || CommonUtils.isEmpty(pushMessage.getLocalCompactMsgId())
				|| CommonUtils.isEmpty(pushMessage.mPushChannel)) {
			return;
		}
		DeviceInfo.getNetworkType();
		HashMap<String, String> params = buildPushParams(pushMessage);
		params.put("app_stat", getProcessState(context));
		params.put("duplicate", concat ? "1" : "0");
		// Always "1" here, unlike push_show and ign_push, which ask isRealtime.
		params.put("real", "1");// 是否即问即答
		
		reporter.report("push", "push_detail", params);
	}

	public void reportPushDelete(Context context, PushMessage pushMessage) {
		// Sends only the common fields; context is not read.
		HashMap<String, String> params = buildPushParams(pushMessage);
		reporter.report("push", "del_push", params);
	}

	public void reportIgnoredPush(PushMessage pushMessage, String reason) {
		// The reason is logged and also sent as "ignore". type and quota are read straight from
		// the notification data, so a missing entry is put as null.
		app.util.CommonUtils.logInfo("ups-push_show", "ignore message, reasion=" + reason);
		// 不展示推送，上报日志
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("msgid", pushMessage.getLocalCompactMsgId());
		param.put("puid", pushMessage.mPushMsgId);
		param.put("item_id", pushMessage.mItemId);
		param.put("channel", pushMessage.mPushChannel);
		param.put("ignore", reason);
		param.put("real", isRealtime(pushMessage) ? "1" : "0");// 是否即问即答
		param.put("type", pushMessage.mNotificationData.get("type"));
		param.put("quota", pushMessage.mNotificationData.get("quota"));
		reporter.report("push", "ign_push", param);
	}

	public void reportBadPush(String channel, String busCode, String msgId,
			String serverMsgId, String itemId) {
		// Takes the identifiers as plain strings, so it can be called without a PushMessage.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("msgid", msgId);
		param.put("puid", serverMsgId);
		param.put("item_id", itemId);
		param.put("channel", channel);
		param.put("bus", busCode);
		reporter.report("push", "rec_badpush", param);
	}

	public void reportTriggerPush(int pushType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("real", "1");//是否即问即答
		// psh_evt carries the pushType number unchanged.
		params.put("psh_evt", String.valueOf(pushType));
		reporter.report("push", "tigger_push", params);
	}

	public void reportPushImage(String state, String url, String reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("state", state);
		// url and reason are added only when state is "0"; any other state, null included, reports
		// the state alone.
		if ("0".equals(state)) {
			params.put("url", url);
			params.put("reasion", reason);
		}
		
		reporter.report("push", "push_image", params);
	}

	/**
	 * Values wrapped in String.valueOf turn a missing entry into the text "null", while entries
	 * put directly keep a real null, which HashMap accepts.
	 */
	public static HashMap<String, String> buildPushParams(PushMessage pushMessage) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("bus", pushMessage.mBusinessType);// 业务码
		param.put("cmd", pushMessage.mCmd);// 命令字
		param.put("bus_name", pushMessage.mBusinessName);// 业务名称
		param.put("net_stat", String.valueOf(DeviceInfo.getNetworkType()));
		param.put("title", pushMessage.mNotificationData.get("title"));
		param.put("msgid", pushMessage.getLocalCompactMsgId()); // 本地紧凑消息ID
		param.put("puid", pushMessage.mPushMsgId);// 服务器消息ID,即puid
		param.put("item_id", pushMessage.mItemId);
		param.put("channel", pushMessage.mPushChannel); // 推送通道
		param.put("style", String.valueOf(pushMessage.mNotificationData.get("style")));// 推送样式
		param.put("showt", String.valueOf(pushMessage.mNotificationData.get("show_time"))); // 显示时间
		param.put("showdy", String.valueOf(pushMessage.mNotificationData.get("show_delay"))); // 显示延迟
		param.put("showet", String.valueOf(pushMessage.mNotificationData.get("show_end_time"))); // 显示有效期
		param.put("recv_t", String.valueOf(pushMessage.mRecvTime)); // 消息达到时间
		param.put("frs", String.valueOf(pushMessage.mNotificationData.get("forceShow"))); // 强制展示
		param.put("tests", String.valueOf(pushMessage.mNotificationData.get("test")));
		param.put("socs", String.valueOf(pushMessage.mNotificationData.get("show_occasion")));// 推送展示场景
		param.put("open_with", String.valueOf(pushMessage.mNotificationData.get("openWith")));// 跳转方式
		param.put("text_n", CommonUtils.isEmpty(pushMessage.mNotificationData.get("text")) ? "1" : "0");// 文本是否为空
		param.put("islogserver", pushMessage.mNotificationData.get("islogserver"));
		param.put("score", pushMessage.mNotificationData.get("score"));
		param.put("type", pushMessage.mNotificationData.get("type"));
		param.put("quota", pushMessage.mNotificationData.get("quota"));
		param.put("psh_evt", String.valueOf(pushMessage.mShowEvent));
		param.put("psh_red", (pushMessage.mWillRedisplay == false ? "0" : "1"));

		Map<String, String> serverInfo = pushMessage.mServerInfo;
		// Server info keys get an "_info_" prefix, so "src" becomes "_info_src" and lands beside
		// the fields above rather than over them.
		if(serverInfo != null && !serverInfo.isEmpty()) {
			for (Map.Entry<String, String> entry : pushMessage.mServerInfo.entrySet()) {
				param.put(StringFormatter.builderOf("_info_").append(entry.getKey()).toString(), entry.getValue());
			}
		}
		return param;
	}

	public static String getProcessState(Context context) {
		byte appStat = app.util.CommonUtils.getProcessState(context);
		String state;
		// Maps the process state bytes 0, 1 and 2 to unactive, fg and bg; any other value becomes
		// the empty string.
		switch (appStat) {
		case 0:
			state = "unactive";
			break;
		case 1:
			state = "fg";
			break;
		case 2:
			state = "bg";
			break;
		default:
			state = "";
			break;
		}
		app.util.CommonUtils.logDebug("ups-push_show", "main process state:" + state);
		return state;
	}

	public boolean isRealtime(PushMessage push) {
		// Only an "ntf" command can be real time, and only when its "realtime" entry parses to 1,
		// with 0 as the fallback passed in. For example, "1" gives true and "2" gives false.
		if ("ntf".equals(push.mCmd)) {
			return app.util.CommonUtils
					.parseIntOr(push.mNotificationData.get("realtime"), 0) == 1;
		} else {
			return false;
		}
	}
}
