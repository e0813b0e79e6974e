/*
 * Plain holder that bundles, for one push type, the process descriptor with the message handler,
 * show controller and body parser, which callers read from its public fields.
 */
package push.model;

import android.content.Context;

import app.ipc.message.ProcessDescriptor;
import app.push.notification.queue.PushShowController;
import app.push.parse.PushBodyParser;
import push.route.PushMessageHandler;

public class PushContext {
	public PushShowController showController;
	public PushMessageHandler messageHandler;
	public PushBodyParser parser;
	public ProcessDescriptor processDescriptor;
	public int pushType;
	
	/**
	 * Only the process descriptor, pushType and the three handlers are stored; context and
	 * pushModel are accepted but dropped.
	 */
	public PushContext(Context context, ProcessDescriptor processDescriptor, int pushType, PushMessageHandler messageHandler, PushShowController showController, PushBodyParser parser, PushModelBase pushModel) {
		this.processDescriptor = processDescriptor;
		this.messageHandler = messageHandler;
		this.showController = showController;
		this.parser = parser;
		this.pushType = pushType;
	}

	/**
	 * Returns the descriptor the constructor stored, or whatever has since been assigned to the
	 * public field.
	 */
	public ProcessDescriptor getProcessDescriptor() {
		return processDescriptor;
	}
}
