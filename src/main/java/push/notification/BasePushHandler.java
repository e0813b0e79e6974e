/*
 * Decides whether a push message can be shown and, if so, loads its images and hands it to the
 * subclass's sendNotification. process first clears the shared mNotificationData, then checks
 * openWith, title and text according to style, sending each rejection to reporter with its own
 * code. For accepted messages with icon data, bitmaps are loaded through a NotificationSender that
 * is created on first use, and stored in mNotificationData before sendNotification runs, so
 * subclasses read the images from there.
 */
package push.notification;

import android.content.Context;
import android.os.Build;

import app.util.CommonUtils;
import push.message.PushMessage;
import push.show.api.ChannelMarker;
import push.show.api.StatsReporter;
import push.stat.PushStatReporter;
import push.support.BitmapLoader;
import push.support.NotificationSender;
import push.support.RomChecker;

import java.util.List;

public abstract class BasePushHandler implements ChannelMarker {

	public static interface Callback {
		void deliver(Context context, PushMessage msg);
	}

	public NotificationData mNotificationData = new NotificationData();
	public PushStatReporter reporter;
	public NotificationSender sender;
	public List<Callback> mCallbacks;
	public Object dispatchState;

	public BasePushHandler(StatsReporter statsReporter) {
		reporter = new PushStatReporter(statsReporter);
	}

	/**
	 * Returns true only when the message passes every check and sendNotification returns true; for
	 * example openWith "3" is reported with code "6" and returns false.
	 */
	public boolean process(Context context, PushMessage pushMessage) {
		// mNotificationData is reused across calls, so it is cleared first to keep an earlier
		// message's bitmaps out of this one.
		this.mNotificationData.icon = null;
		this.mNotificationData.poster = null;
		this.mNotificationData.secondIcon = null;
		this.mNotificationData.resolved = null;
		this.mNotificationData.message = null;
		this.mNotificationData.message = pushMessage;

		boolean openWithValid = false;
		// 0 is the default passed for a missing or unparsable value; only 1 and 2 pass.
		int openWith = CommonUtils.parseIntOr(pushMessage.mNotificationData.get("openWith"), 0);
		if (openWith == 1 || openWith == 2) {
			openWithValid = true;
		}
		if (!openWithValid) {
			if (this.reporter != null) {
				this.reporter.reportIgnoredPush(pushMessage, "6");
			}
		}

		boolean titleNotEmpty = false;
		if (openWithValid) {
			String style = pushMessage.mNotificationData.get("style");
			String title = pushMessage.mNotificationData.get("title");
			String text = pushMessage.mNotificationData.get("text");
			titleNotEmpty = !CommonUtils.isEmpty(title);
			if (!titleNotEmpty) {
				if (this.reporter != null) {
					this.reporter.reportIgnoredPush(pushMessage, "7");
				}
			}

			boolean valid = false;
			if ("5".equals(style)) {
				// banner style is shown without checking title or text
				valid = true;
			} else {
				// Styles 7 and 8 need only a title, so their text is never checked or reported.
				if ("7".equals(style) || "8".equals(style)) {
					valid = titleNotEmpty;
				} else {
					boolean textNotEmpty = !CommonUtils.isEmpty(text);
					if (!textNotEmpty) {
						if (this.reporter != null) {
							this.reporter.reportIgnoredPush(pushMessage, "8");
						}
					}
					valid = titleNotEmpty && textNotEmpty;
				}
			}
			// The flag is reused from here on to mean that the whole message is valid, which gates
			// the step below.
			titleNotEmpty = false;
			if (valid) {
				titleNotEmpty = true;
			}
		}

		if (titleNotEmpty) {
			if (CommonUtils.hasIconData(pushMessage)) {
				final NotificationSender sender = this.getSender();
				this.mNotificationData.icon = sender.loadBitmap(context, pushMessage.mNotificationData.get("icon"), this.shouldUseCustomLayout(context, pushMessage));
				// The poster is loaded only for style 3, which DefaultStyleFactory maps to
				// LargeBitmapStyle, on API 11 or later, and only when no RomChecker check blocks
				// it.
				if ("3".equals(pushMessage.mNotificationData.get("style")) &&
						Build.VERSION.SDK_INT >= 11 &&
						!(RomChecker.blocksBigPictureStyle() || RomChecker.blocksPosterImage() || RomChecker.blocksExpandedView())) {
					this.mNotificationData.poster =
							this.getSender().loadBitmap(context, pushMessage.mNotificationData.get("poster"),
									this.shouldUseCustomLayout(context, pushMessage));
				}
				String style = pushMessage.mNotificationData.get("style");
				if ("8".equals(style) || "7".equals(style)) {
					// icon2 is loaded only for styles 7 and 8, next to the main icon.
					this.mNotificationData.secondIcon = this.getSender().loadBitmap(context, pushMessage.mNotificationData.get("icon2"), this.shouldUseCustomLayout(context, pushMessage));
				}
			}

			// send notification
			return this.sendNotification(context, pushMessage);
		}
		return false;
	}

	/**
	 * Style 5 always gets true; other styles follow the network-notice setting.
	 */
	public final boolean shouldUseCustomLayout(Context context, PushMessage message) {

		if ("5".equals(message.mNotificationData.get("style"))) {
			return true;
		} else {
			return CommonUtils.isNetworkNoticeEnabled(context);
		}
	}

	/**
	 * Created on the first call with the shared reporter and cached in the sender field for later
	 * calls.
	 */
	public final NotificationSender getSender() {
		NotificationSender currentSender = this.sender;
		if (currentSender != null) {
			return currentSender;
		} else {
			BitmapLoader bitmapLoader = new BitmapLoader();
			NotificationSender newSender = new NotificationSender(bitmapLoader, this.reporter);
			this.sender = newSender;
			return this.sender;
		}
	}

	public abstract boolean sendNotification(Context context, PushMessage pushMessage);
}
