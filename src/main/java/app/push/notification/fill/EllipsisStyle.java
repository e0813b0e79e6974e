/*
 * Keeps the notification's standard layout and only configures how its text is laid out: it marks
 * the notification as a group summary when the message text spans several lines and sets the
 * builder's line-break mode to ellipsis. The heads-up path comes from PassThroughStyle and accepts
 * without changes.
 */
package app.push.notification.fill;

import android.content.Context;

import push.notify.support.RemoteViewsBuilder;
import push.notification.NotificationData;
import push.show.api.LineBreakConfig;

public class EllipsisStyle extends PassThroughStyle {
    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        String text = aNotifyData.message.mNotificationData.get("text");
        // Multi-line means more than one piece after splitting on newlines: "a\nb" gives 2 pieces,
        // while "a\n" gives 1 because String.split drops trailing empty strings; null text counts
        // as single-line.
        boolean isMultipleLine = text != null
                && text.split("\\n").length > 1;
        RemoteViewsBuilder remoteViewsBuilder = (RemoteViewsBuilder) aRemoteViewsBuilder;
        remoteViewsBuilder.viewHolder.setGroupSummary(isMultipleLine);
        remoteViewsBuilder.viewHolder.setEllipsizeMode(LineBreakConfig.LineBreakMode.ellipsis);
        return true;
    }
}
