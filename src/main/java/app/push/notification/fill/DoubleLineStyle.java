/*
 * Builds a compact notification content view containing the icon, an HTML-decoded title and the
 * current time, and hands it to the RemoteViewsBuilder. It accepts only messages whose title is
 * non-empty. The heads-up path comes from ThemeColorStyle, which clones the content view set here
 * and recolors its text for the floating window.
 */
package app.push.notification.fill;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;

import java.util.Date;

import device.rom.DateFormats;
import push.notify.support.RemoteViewsBuilder;
import push.notification.NotificationData;
import push.notification.NotificationTextColors;
import push.show.api.LineBreakConfig;
import app.util.CommonUtils;

public class DoubleLineStyle extends ThemeColorStyle {


    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        // The title is read from the message's data map and passed through fromHtml, so markup in
        // it becomes styled text.
        CharSequence title = CommonUtils.fromHtml(aNotifyData.message.mNotificationData.get("title"));
        // An empty or null title makes the style decline with false before any view is built.
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        Bitmap icon = aNotifyData.icon;
        RemoteViews remoteViews = new RemoteViews(aContext.getPackageName(), R.layout.notification_title_double_line);
        if (icon != null) {
            remoteViews.setImageViewBitmap(R.id.icon, icon);
        } else {
            // With no icon bitmap, the app's own drawable fills the icon slot, so the layout never
            // shows an empty image.
            remoteViews.setImageViewResource(R.id.icon, R.drawable.icon);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        int defaultTitleColor = NotificationTextColors.instance.getTitleColor();
        remoteViews.setTextColor(R.id.title, defaultTitleColor);

        // The "HH:mm" time is taken when the view is built, for example 09:30, and stays fixed in
        // the notification.
        String timeText = DateFormats.getDateFormat("HH:mm").format(new Date());
        remoteViews.setTextViewText(R.id.custom_notification_fill_time, timeText);
        int textColor = NotificationTextColors.instance.getTextColor();
        remoteViews.setTextColor(R.id.custom_notification_fill_time, textColor);
        if (title != null) {
            remoteViews.setTextViewText(R.id.title, title);
        }

        ((RemoteViewsBuilder) aRemoteViewsBuilder).setContent(remoteViews);
        // Returning true tells the caller that this style has supplied the content view.
        return true;
    }
}
