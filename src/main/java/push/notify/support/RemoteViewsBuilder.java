/*
 * Wraps a NotificationBuilder created from the given context and, through setContent, installs the
 * supplied RemoteViews as its heads-up view.
 */
package push.notify.support;

import android.content.Context;
import android.widget.RemoteViews;

import app.notify.NotificationBuilder;
import push.show.api.LineBreakConfig;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteViewsBuilder implements LineBreakConfig {

    public final NotificationBuilder viewHolder;

    public RemoteViewsBuilder(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "aContext");
            throw null;
        }

        viewHolder = new NotificationBuilder(context);
    }

    @Override
    public LineBreakConfig setContent(RemoteViews aRemoteViews) {
        if (aRemoteViews == null) {
            Intrinsics.checkNotNullParameter(aRemoteViews, "aRemoteViews");
            throw null;
        }

        viewHolder.setHeadsUpView(aRemoteViews);

        // Returning this lets callers chain further configuration calls.
        return this;
    }
}
