/*
 * Holds one message together with its loaded bitmaps, filled in by BasePushHandler.process.
 */
package push.notification;

import android.graphics.Bitmap;

import push.message.PushMessage;

public class NotificationData {
	public Boolean resolved = null;
	public Bitmap icon;
	public Bitmap poster;
	public Bitmap secondIcon;
	public PushMessage message;
}
