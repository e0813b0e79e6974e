/*
 * Keeps the standard notification layout and only configures text layout: it marks the
 * notification as a group summary when the message text has more than one line and sets the
 * builder's line-break mode to nextLine. Heads-up handling comes from PassThroughStyle.
 */
package app.push.notification.fill;

import android.content.Context;

import push.notify.support.RemoteViewsBuilder;
import push.notification.NotificationData;
import push.show.api.LineBreakConfig;

public class NextLineStyle extends PassThroughStyle {
    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        String text = aNotifyData.message.mNotificationData.get("text");
        // "a\nb" splits into 2 pieces and counts as multi-line; "a\n" splits into 1 because
        // String.split drops trailing empty strings; null text counts as single-line.
        boolean isMultipleLine = text != null
                && text.split("\\n").length > 1;
        RemoteViewsBuilder remoteViewsBuilder = (RemoteViewsBuilder) aRemoteViewsBuilder;
        remoteViewsBuilder.viewHolder.setGroupSummary(isMultipleLine);
        remoteViewsBuilder.viewHolder.setEllipsizeMode(LineBreakConfig.LineBreakMode.nextLine);
        return true;
    }
}
