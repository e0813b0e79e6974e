/*
 * Builds a notification content view with one icon, an HTML-decoded title and the current time in
 * the title's row, and installs it on the RemoteViewsBuilder. It accepts a message only when both
 * a non-empty title and an icon bitmap are present. The heads-up path comes from ThemeColorStyle,
 * which recolors a clone of this content view.
 */
package app.push.notification.fill;

import android.content.Context;
import android.graphics.Bitmap;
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

public class FillSingleIconStyle extends ThemeColorStyle {

    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        CharSequence title = CommonUtils.fromHtml(aNotifyData.message.mNotificationData.get("title"));
        Bitmap icon = aNotifyData.icon;
        // Both a non-empty title and an icon are required; if either is missing the style returns
        // false and the builder is left unchanged.
        if (TextUtils.isEmpty(title) || icon == null || icon == null) {
            return false;
        }
        RemoteViewsBuilder remoteViewsBuilder = (RemoteViewsBuilder) aRemoteViewsBuilder;
        RemoteViews originalContentView = new RemoteViews(aContext.getPackageName(), R.layout.notification_custom_fill_single_icon);

        if (icon != null) {
            originalContentView.setImageViewBitmap(R.id.custom_notification_fill_icon, icon);
        } else {
            originalContentView.setImageViewResource(R.id.custom_notification_fill_icon, R.drawable.icon);
        }
        if (title != null) {
            originalContentView.setTextViewText(R.id.custom_notification_fill_title, title);
            int defaultTitleColor = NotificationTextColors.instance.getTitleColor();
            originalContentView.setTextColor(R.id.custom_notification_fill_title, defaultTitleColor);
            // The time is formatted as "HH:mm" when the view is built and is colored with the
            // shared body text color, while the title uses the title color.
            String timeText = DateFormats.getDateFormat("HH:mm").format(new Date());
            originalContentView.setTextViewText(R.id.custom_notification_fill_time, timeText);
            int textColor = NotificationTextColors.instance.getTextColor();
            originalContentView.setTextColor(R.id.custom_notification_fill_time, textColor);
        }

        // The builder's content view is replaced with this layout, which is what ThemeColorStyle
        // later clones for the heads-up.
        remoteViewsBuilder.setContent(originalContentView);
        return true;
    }
}
