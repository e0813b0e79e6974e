/*
 * Sets the notification's large picture to the message's poster bitmap, but only when a poster
 * exists and the device reports network type 5; otherwise it returns false and leaves the builder
 * unchanged. Heads-up handling comes from PassThroughStyle.
 */
package app.push.notification.fill;

import android.content.Context;
import android.graphics.Bitmap;

import app.device.DeviceInfo;
import push.notify.support.RemoteViewsBuilder;
import push.notification.NotificationData;
import push.show.api.LineBreakConfig;

public class LargeBitmapStyle extends PassThroughStyle {
    @Override
    public boolean deliver(Context aContext, NotificationData aNotifyData, LineBreakConfig aRemoteViewsBuilder) {
        if (aNotifyData.poster != null && DeviceInfo.getNetworkType() == 5) {
            Bitmap aBitmap = aNotifyData.poster;
            RemoteViewsBuilder remoteViewsBuilder = (RemoteViewsBuilder) aRemoteViewsBuilder;
            // The poster is attached as the builder's picture; the bitmap is passed as-is, with no
            // scaling.
            remoteViewsBuilder.viewHolder.setPicture(aBitmap);
            return true;
        }
        return false;
    }
}
