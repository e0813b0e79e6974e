/*
 * Tries the wrapped factory first and falls back to DefaultStyleFactory when the proxy is null or
 * returns null; the result can still be null.
 */
package push.notification;

import android.content.Context;

import push.message.PushMessage;

public class FallbackStyleFactory implements StyleFactory {

	public StyleFactory mProxy;

	public FallbackStyleFactory(StyleFactory proxy) {
		mProxy = proxy;
	}

	@Override
	public NotificationStyle create(Context context, PushMessage message) {

		NotificationStyle style = null;
		if(mProxy != null) {
			style = mProxy.create(context, message);
		} 

		if(style == null) {
			style = (new DefaultStyleFactory()).create(context, message);
		}

		return style;
	}
}
