/*
 * Builds a video card content view: a large icon or the app's drawable, an optional small tip
 * image, a title, body text that is hidden when absent, an optional mark label, a play icon when
 * mark_icon_type is "1", and the current time. Text fields are HTML-decoded from the message's
 * data map and colored from the shared NotificationTextColors. deliver returns true in every case,
 * including when the context is null and nothing is installed. Heads-up handling comes from
 * ThemeColorStyle, which recolors a clone of this view.
 */
package app.push.notification.fill;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.base.push.business.R;

import java.util.Date;

import device.rom.DateFormats;
import push.notify.support.RemoteViewsBuilder;
import push.notification.NotificationData;
import push.notification.NotificationTextColors;
import push.show.api.LineBreakConfig;
import app.util.CommonUtils;

public class VideoStyle extends ThemeColorStyle {

    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        CharSequence mark = CommonUtils.fromHtml(aNotifyData.message.mNotificationData.get("mark"));
        // Resolves to the play drawable only for the exact string "1"; any other value or a
        // missing key gives 0, which the playRes > 0 check below treats as "no play icon".
        final int playRes = "1".equals(aNotifyData.message.mNotificationData.get("mark_icon_type")) ?
                R.drawable.notification_custom_video_play : 0;
        CharSequence title = CommonUtils.fromHtml(aNotifyData.message.mNotificationData.get("title"));
        CharSequence text = CommonUtils.fromHtml(aNotifyData.message.mNotificationData.get("text"));
        Bitmap bigIcon = aNotifyData.icon;
        Bitmap tip = aNotifyData.secondIcon;
        RemoteViews remoteViews = null;
        if (aContext != null) {
            remoteViews = new RemoteViews(aContext.getPackageName(), R.layout.notification_custom_video_new);
            if (bigIcon != null) {
                remoteViews.setImageViewBitmap(R.id.custom_notification_video_icon, bigIcon);
            } else {
                remoteViews.setImageViewResource(R.id.custom_notification_video_icon, R.drawable.icon);
            }
            // Without a tip bitmap, the tip view keeps whatever the layout defines.
            if (tip != null) {
                remoteViews.setImageViewBitmap(R.id.custom_notification_fill_tip, tip);
            }
            if (title != null) {
                remoteViews.setTextViewText(R.id.custom_notification_video_title, title);
                int defaultTitleColor = NotificationTextColors.instance.getTitleColor();
                remoteViews.setTextColor(R.id.custom_notification_video_title, defaultTitleColor);
            }

            if (text != null) {
                remoteViews.setTextViewText(R.id.custom_notification_video_text, text);
                int textColor = NotificationTextColors.instance.getTextColor();
                remoteViews.setTextColor(R.id.custom_notification_video_text, textColor);
            } else {
                // When text is absent, its view is set to GONE, so it takes no space instead of
                // leaving a blank line.
                remoteViews.setViewVisibility(R.id.custom_notification_video_text, View.GONE);
            }
            // The mark is filled, colored like body text and made visible only when present;
            // otherwise its visibility stays as the layout defines it.
            if (mark != null) {
                remoteViews.setTextViewText(R.id.custom_notification_mark, mark);
                int defaultmarkColor = NotificationTextColors.instance.getTextColor();
                remoteViews.setTextColor(R.id.custom_notification_mark, defaultmarkColor);
                remoteViews.setViewVisibility(R.id.custom_notification_mark, View.VISIBLE);
            }
            // The play icon is set and shown only for mark_icon_type "1"; otherwise the icon view
            // is left as the layout defines it.
            if (playRes > 0) {
                remoteViews.setImageViewResource(R.id.custom_notification_video_im, playRes);
                remoteViews.setViewVisibility(R.id.custom_notification_video_im, View.VISIBLE);
            }

            // The time is formatted as "HH:mm" when the view is built and uses the body text
            // color.
            String timeText = DateFormats.getDateFormat("HH:mm").format(new Date());
            remoteViews.setTextViewText(R.id.custom_notification_fill_time, timeText);
            int textColor = NotificationTextColors.instance.getTextColor();
            remoteViews.setTextColor(R.id.custom_notification_fill_time, textColor);
        }
        // remoteViews is null only when the context was null; the builder is then left unchanged,
        // but the method still returns true.
        if (remoteViews != null) {
            ((RemoteViewsBuilder) aRemoteViewsBuilder).setContent(remoteViews);
        }
        return true;
    }
}
