/*
 * Fills a custom notification layout from a push message's title, text and two bitmaps, then hands
 * the finished view to the notification builder. The title and text come from the message's data
 * map and are parsed as HTML. Any missing part is handled on its own: a default icon, an unset tip
 * image, or a hidden text row. The method returns true on every path.
 */
package app.push.notification.fill;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;

import app.util.CommonUtils;
import device.rom.DateFormats;
import push.notification.NotificationData;
import push.notification.NotificationTextColors;
import push.notify.support.RemoteViewsBuilder;
import push.show.api.LineBreakConfig;

import java.util.Date;

public class CustomFillNotification extends ThemeColorStyle {
    @Override
    public boolean deliver(Context context, NotificationData notificationData, LineBreakConfig lineBreakConfig) {
        // Either value may be null when its key is absent, and each later branch checks for that
        // separately.
        CharSequence stitle = CommonUtils.fromHtml(notificationData.message.mNotificationData.get("title"));
        CharSequence stext = CommonUtils.fromHtml(notificationData.message.mNotificationData.get("text"));
        RemoteViews remoteViews = null;
        Bitmap bigPicture = notificationData.icon;
        Bitmap circleIcon = notificationData.secondIcon;
        if (context != null) {
            // The layout is only built when a context exists, because its package name is needed
            // to create the view.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_fill_icon_new);
            if (bigPicture != null) {
                remoteViews.setImageViewBitmap(R.id.custom_notification_fill_icon, bigPicture);
            } else {
                // With no big picture, the bundled app icon is shown instead, so the icon slot is
                // never left empty.
                remoteViews.setImageViewResource(R.id.custom_notification_fill_icon, R.drawable.icon);
            }
            // This has no else branch, so the tip view keeps whatever image the layout itself
            // defines.
            if (circleIcon != null) {
                remoteViews.setImageViewBitmap(R.id.custom_notification_fill_tip, circleIcon);
            }
            if (stitle != null) {
                remoteViews.setTextViewText(R.id.custom_notification_fill_title, stitle);
                remoteViews.setTextColor(R.id.custom_notification_fill_title, NotificationTextColors.instance.getTitleColor());
                // The time shown is the current clock at delivery in 24-hour form, for example
                // 14:05, and it only appears when there is a title.
                String time = DateFormats.getDateFormat("HH:mm").format(new Date());
                remoteViews.setTextViewText(R.id.custom_notification_fill_time, time);
                remoteViews.setTextColor(R.id.custom_notification_fill_time, NotificationTextColors.instance.getTextColor());
            }
            if (stext != null) {
                remoteViews.setTextViewText(R.id.custom_notification_fill_text, stext);
                remoteViews.setTextColor(R.id.custom_notification_fill_text, NotificationTextColors.instance.getTextColor());
            } else {
                // GONE removes the text view from the layout, so no blank row is left behind.
                remoteViews.setViewVisibility(R.id.custom_notification_fill_text, View.GONE);
            }
        }
        // With a null context nothing is set on the builder, yet the method still returns true.
        if (remoteViews != null) {
            ((RemoteViewsBuilder) lineBreakConfig).setContent(remoteViews);
        }
        return true;
    }
}
