package push.model;

import android.content.Context;

import app.ipc.message.ProcessDescriptor;
import app.push.notification.queue.PushShowController;
import app.push.parse.PushBodyParser;
import push.route.PushMessageHandler;

public class PushContext {
	public PushShowController messageInfo;
	public PushMessageHandler pushConfig;
	public PushBodyParser showStrategy;
	public ProcessDescriptor settings;
	public int pushType;
	
	/**
	 * Only settings, pushType and the three handlers are stored; context and pushModel are
	 * accepted but dropped.
	 */
	public PushContext(Context context, ProcessDescriptor settings, int pushType, PushMessageHandler pushConfig, PushShowController messageInfo, PushBodyParser showStrategy, PushModelBase pushModel) {
		this.settings = settings;
		this.pushConfig = pushConfig;
		this.messageInfo = messageInfo;
		this.showStrategy = showStrategy;
		this.pushType = pushType;
	}

	public ProcessDescriptor getSettings() {
		return settings;
	}
}
