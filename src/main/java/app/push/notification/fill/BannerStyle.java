/*
 * Renders a push notification as a banner that shows only the message's icon bitmap and the
 * current time. deliver fills the system notification through the RemoteViewsBuilder passed in as
 * a LineBreakConfig, empties the builder's summary and content text, and, for resolved data, sets
 * sound, vibrate and light defaults from the message's data map. deliverHeadsUp inflates the same
 * banner layout as a live view and stores it on the builder's HeadsUpInfo for the floating
 * heads-up window. Both methods return false when the data has no icon, so the caller gets a
 * refusal rather than an empty banner.
 */
package app.push.notification.fill;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.uc.base.push.business.R;

import java.util.Date;
import java.util.Map;

import device.rom.DateFormats;
import app.packages.CommonUtils;
import push.notify.support.RemoteViewsBuilder;
import push.message.PushMessage;
import push.notification.NotificationData;
import push.notification.NotificationStyle;
import push.notification.NotificationTextColors;
import push.show.api.LineBreakConfig;

public class BannerStyle implements NotificationStyle {

    @Override
    public boolean deliverHeadsUp(Context aContext,
                                  NotificationData aNotifyData,
                                  Notification aNotification,
                                  HeadsUpInfo.Builder aHeadsUpInfoBuilder) {
        Bitmap icon = aNotifyData.icon;
        if (icon == null) {
            // Without an icon the banner would have nothing to show, so the style declines and the
            // HeadsUpInfo is left untouched.
            return false;
        }
        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout headsUpNotificationView = (FrameLayout) inflater.inflate(R.layout.notification_banner, null);
        ImageView imageIcon = (ImageView) headsUpNotificationView.findViewById(R.id.icon);
        TextView dateTime = (TextView) headsUpNotificationView.findViewById(R.id.date);
        imageIcon.setImageBitmap(icon);
        // The time is formatted once as "HH:mm" (for example 14:05) at build time; the view does
        // not update it afterwards.
        dateTime.setText(DateFormats.getDateFormat("HH:mm").format(new Date()));
        HeadsUpInfo aHeadsUpInfo = aHeadsUpInfoBuilder.info;
        // Clearing the icon and expanded image leaves contentView as the only visual the heads-up
        // window gets from this style.
        aHeadsUpInfo.mIcon = null;
        aHeadsUpInfo.expandedImage = null;
        aHeadsUpInfo.contentView = headsUpNotificationView;
        return true;
    }

    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aLineBreakConfig) {
        Bitmap icon = aNotifyData.icon;
        if (icon == null) {
            return false;
        }
        // The cast requires the caller to pass a RemoteViewsBuilder; any other LineBreakConfig
        // would throw ClassCastException here.
        RemoteViewsBuilder remoteViewsBuilder = (RemoteViewsBuilder) aLineBreakConfig;
        // Summary and content text are set to empty strings, so the notification carries no text
        // apart from the banner's time.
        remoteViewsBuilder.viewHolder.setSummary("");
        remoteViewsBuilder.viewHolder.setContentText("");
        String timeText = DateFormats.getDateFormat("HH:mm").format(new Date());
        RemoteViews remoteViews = new RemoteViews(aContext.getPackageName(), R.layout.notification_banner);
        if (icon != null) {
            remoteViews.setImageViewBitmap(R.id.icon, icon);
        }
        // The time view is filled and colored only when the formatted string has visible
        // characters.
        if (CommonUtils.isNotBlank(timeText)) {
            remoteViews.setTextViewText(R.id.date, timeText);
            // The color comes from the shared NotificationTextColors, so the time uses the same
            // body text color as the other styles.
            int defaultTextColor = NotificationTextColors.instance.getTextColor();
            remoteViews.setTextColor(R.id.date, defaultTextColor);
        }

        remoteViewsBuilder.setContent(remoteViews);

        // Boolean.TRUE.equals treats a null resolved flag as false, so defaults are changed only
        // for data explicitly marked resolved.
        boolean deliverMessage = Boolean.TRUE.equals(aNotifyData.resolved);

        if (deliverMessage) {
            PushMessage pushMessage = aNotifyData.message;
            Map<String, String> dataMapping = pushMessage.mNotificationData;
            // The second argument is the fallback, so sound and vibrate are on (1) and light is
            // off (0) unless the message's data says otherwise.
            boolean enableSound = app.util.CommonUtils.parseIntOr(dataMapping.get("sound"), 1) == 1;
            int defaultValues = enableSound ? Notification.DEFAULT_SOUND : 0;
            boolean enableVibrate = app.util.CommonUtils.parseIntOr(dataMapping.get("vibrate"), 1) == 1;
            boolean enableLight = app.util.CommonUtils.parseIntOr(dataMapping.get("light"), 0) == 1;
            // Vibration is added whenever sound is off, whatever the vibrate key says; for example
            // sound=0, vibrate=0, light=1 gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            if (enableVibrate || !enableSound) {
                defaultValues |= Notification.DEFAULT_VIBRATE;
            }
            if (enableLight) {
                defaultValues |= Notification.DEFAULT_LIGHTS;
            }
            remoteViewsBuilder.viewHolder.setDefaults(defaultValues);
        }
        return true;
    }

}
