package push.notification;

import android.content.Context;
import android.os.PowerManager;

import app.util.CommonUtils;
import push.message.PushMessage;
import push.show.api.ChannelMarker;
import push.support.NotificationSender;

import java.util.ArrayList;
import java.util.List;

public class PushDispatcher implements BasePushHandler.Callback{

	public List<ChannelMarker> handlers;
    public BasePushHandler.Callback mCallback;
	public NotificationSender sender;
	/** Shared with the handlers that call back into this dispatcher. */
	public final Object dispatchState = new Object();

    public PushDispatcher(NotificationSender sender) {
		this.handlers = new ArrayList<ChannelMarker>(3);
		this.sender = sender;
	}

	/**
	 * Handlers run in list order until one returns true; each entry must be a BasePushHandler or
	 * the cast fails.
	 */
	public void dispatch(Context context, PushMessage message) {
		try {
			// A lock already held in CommonUtils is reused, not acquired again.
			if (CommonUtils.wakeLock == null) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock powerWakeLock = null;
				if (powerManager == null) {
					powerWakeLock = null;
				} else {
					powerWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushNotificationWakeLock");
				}
				CommonUtils.wakeLock = powerWakeLock;
				if (CommonUtils.wakeLock != null) {
					try {
						CommonUtils.wakeLock.acquire();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			final List<ChannelMarker> currentHandlers = this.handlers;
			for (ChannelMarker basePush : currentHandlers) {
				BasePushHandler handler = (BasePushHandler) basePush;
				boolean process = handler.process(context, message);
				if (!process) {
					continue;
				}
				break;
			}
		} finally {
			// Runs even when a handler throws.
			CommonUtils.releaseWakeLock();
		}
	}

	@Override
    public void deliver(Context context, PushMessage message) {
        if (mCallback != null) {
            mCallback.deliver(context, message);
        }
	}

	/**
	 * Shows the message: its images are fetched ahead where allowed, then the handlers build and
	 * post the notification.
	 */
	public void forward(Context context, PushMessage msg) {
		preDownloadIcon(context, msg);
		dispatch(context, msg);
	}

	/**
	 * Fetches the images only when the message has icon data and the network-notice setting is on.
	 */
	public void preDownloadIcon(Context context, PushMessage msg) {
		final boolean hasIconData = CommonUtils.hasIconData(msg);
        if (!hasIconData) {
            return;
        }
        boolean notificationEnabled = CommonUtils.isNetworkNoticeEnabled(context);
        if (notificationEnabled) {
            this.sender.send(context, msg);
        }
	}
}
