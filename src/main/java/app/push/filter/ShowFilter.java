/*
 * Runs each message through ordered checks: the push and channel switches, a test flag, a
 * one-minute gap since the last shown message, and a show limit. Messages stopped by a switch or
 * by the limit go to discard, which reports them once per message id and remembers reported ids in
 * the "ingore_msgs" preference list.
 */
package app.push.filter;

import android.content.Context;

import app.packages.CommonUtils;
import push.show.api.BadgeCallback;
import push.message.PushMessage;
import push.message.PushPrefs;
import push.stat.PushStatReporter;

import java.util.ArrayList;

public class ShowFilter implements BadgeCallback {
    public final PushStatReporter notifier;

    public ShowFilter( final PushStatReporter stater){
        notifier = stater;
    }

	@Override
	public void setBadgeCount(int count) {

	}

	@Override
	public void clearBadge() {

	}

	/**
	 * Reporting happens once per id: if the compact id is already in the stored list, nothing is
	 * reported or appended, so a message checked twice is counted once.
	 */
	public final void discard(Context aContext, PushMessage message,
			String reasonCode) {
		String id = message.getLocalCompactMsgId();
		PushPrefs.ensureInit(aContext);
		
		ArrayList<String> ids = PushPrefs.readStringList(aContext, "ingore_msgs");
		boolean contains = !ids.isEmpty() && ids.contains(id) ? true : false;
		if (!contains) {		
			// report ignore stat here
			notifier.reportIgnoredPush(message, reasonCode);
			PushPrefs.ensureInit(aContext);
			PushPrefs.appendToList(aContext, "ingore_msgs", id);
		}
	}

	@Override
	public boolean canShow(Context aContext, PushMessage message) {
		// Returns true when the context is null, a switch is off, the last show was under a minute
		// ago, or the limit is reached; it returns false for test messages and for messages that
		// pass every check.
		boolean rt = true;
		if (aContext == null) {
			CommonUtils.logInfo("ups-push_show", "aContext=null");
			return rt;
		}

		CommonUtils.logInfo("ups-push_show", String.format("canMsgShow,msgid=%s, title=%s, url=%s", message.getLocalCompactMsgId(), message.mNotificationData.get("title"), message.mNotificationData.get("url")));

		/* if push is disabled, then discard */
		// send push off stat here
		boolean isPushEnabled = PushPrefs.Holder.mInstance.preferences
				.getBoolean("should_show_notif", true);
		boolean isChannelEnabled = app.util.CommonUtils.isChannelEnabled();
		if (!isPushEnabled || !app.util.CommonUtils.isChannelEnabled()) {
			CommonUtils.logInfo("ups-push_show", "PushEnable, isPushEnabled=" + isPushEnabled
					+ ", System Notification=" + isChannelEnabled
					+ ",discard ");
			// Reason code 3 for the client switch takes precedence over code 2 when both are off.
			String code = "2";// 系统未开启通知
			if (!isPushEnabled) {
				code = "3";// Client push开关关闭
			}
			discard(aContext, message, code);

			return rt;
		}

		boolean testMsg = "1".equals(message.mNotificationData.get("test"));
		CommonUtils.logInfo("ups-push_show", "msg, test=" + testMsg);
		if (testMsg) {
			// test messages skip the remaining checks
			return false;
		}

		boolean forceShow = message.isForceShow();
		CommonUtils.logInfo("ups-push_show", String.format("canMsgShow, forceShow=%s, mBusinessName=%s", forceShow, message.mBusinessName));
		// Messages flagged forceShow skip both the interval check and the limit check, and fall
		// through to false.
		if (!forceShow) {
			// filter for 1分钟之类的扩散问题，不能超过1分钟每个用户的展示
			long checkShowInterval = PushPrefs.getLastShowTime(aContext);
			// Example: a show recorded 30,000 ms ago is under 60,000 ms, so true is returned
			// without checking the limit; a stored time of -1 passes on to the limit check.
			if (checkShowInterval == -1
					|| Math.abs(System.currentTimeMillis() - checkShowInterval) >= 1 * 60 * 1000) {
				rt = false;
			} else {
				rt = true;
				CommonUtils.logInfo("ups-push_show","Pervade push  checkShowInterval < one minute, discard");
				return rt;
			}

			boolean isOverLimit = PushPrefs.Holder.mInstance.isOverShowLimit(aContext);
			if (isOverLimit) {
				CommonUtils.logInfo("ups-push_show","over show limit, discard");
				discard(aContext, message, "4");
				rt = true;
				return rt;
			}
		}

		return false;
	}
}
