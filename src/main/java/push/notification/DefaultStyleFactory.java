/*
 * Maps the message's "style" value to a new NotificationStyle object on each call. Styles without
 * a mapping, including a missing value, are logged under tag "pushbiz" when a logger is set and
 * give null, which callers must handle.
 */
package push.notification;

import android.content.Context;

import app.util.CommonUtils;
import push.message.PushMessage;
import app.push.notification.fill.BannerStyle;
import app.push.notification.fill.DoubleLineStyle;
import app.push.notification.fill.EllipsisStyle;
import app.push.notification.fill.CustomFillNotification;
import app.push.notification.fill.FillSingleIconStyle;
import app.push.notification.fill.LargeBitmapStyle;
import app.push.notification.fill.NextLineStyle;
import app.push.notification.fill.VideoStyle;
import push.show.api.Logger;
import util.text.StringFormatter;

public class DefaultStyleFactory implements StyleFactory {
	@Override
	public NotificationStyle create(Context context, PushMessage message) {
		// The constants are compared with equals on the literal side, so a null style reaches the
		// else branch without throwing.
		String style = message.mNotificationData.get("style");
		NotificationStyle notificationStyle = null;
        if("1".equals(style)) {
        	notificationStyle = new EllipsisStyle();
        } else if("2".equals(style)) {
        	notificationStyle = new NextLineStyle();
        } else if("3".equals(style)) {
        	notificationStyle = new LargeBitmapStyle();
        } else if("6".equals(style)) {
        	notificationStyle = new DoubleLineStyle();
        } else if("5".equals(style)) {
        	notificationStyle = new BannerStyle();
        } else if("7".equals(style)) {
        	notificationStyle = new VideoStyle();
        } else if("8".equals(style)) {
        	notificationStyle = new CustomFillNotification();
        } else if("11".equals(style)) {
        	notificationStyle = new FillSingleIconStyle();
        } else {
            // Unmapped values such as "4", "9" or "10" reach this branch; the log text joins the
            // prefix with the style value.
            String logMessage = StringFormatter.concat("no suitable push msg style :", style);
            Logger log = CommonUtils.logger;
            if (log != null) {
                log.e("pushbiz", logMessage);
            }
            
            notificationStyle = null;
        }
        return notificationStyle;
	}
}
