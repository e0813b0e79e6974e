/*
 * Base for styles whose heads-up view is made from the system notification's own content view.
 * deliverHeadsUp clones that RemoteViews, inflates the clone once to read the actual text colors,
 * and records recoloring actions on the clone through tintTextViews. It then inflates the clone
 * again as the heads-up contentView. Subclasses supply deliver, which installs the content view
 * this step later copies.
 */
package app.push.notification.fill;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import push.notification.NotificationData;
import push.notification.NotificationStyle;
import push.notification.NotificationTextColors;

public abstract class ThemeColorStyle implements NotificationStyle {

    @Override
    public boolean deliverHeadsUp(Context aContext,
                                  NotificationData aNotifyData,
                                  Notification aNotification,
                                  HeadsUpInfo.Builder aHeadsUpInfoBuilder) {
        // Without a built notification or a content view there is nothing to copy, so the heads-up
        // is refused with false.
        if (aNotification == null || aNotification.contentView == null) {
            return false;
        }
        // Working on a clone keeps the color changes out of the notification's own content view.
        RemoteViews originalContentView = aNotification.contentView.clone();
        if (null != originalContentView) {
            // This first inflation is only for reading colors; the tint actions are recorded on
            // the RemoteViews, and the inflated views are discarded.
            ViewGroup tempViewGroup = new LinearLayout(aContext);
            View originalView = originalContentView.apply(aContext, tempViewGroup);
            // The cast requires the layout's root view to be a ViewGroup.
            tintTextViews((ViewGroup) originalView, originalContentView);
            tempViewGroup.removeAllViews();
        }
        HeadsUpInfo aHeadsUpInfo = aHeadsUpInfoBuilder.info;
        aHeadsUpInfo.mIcon = null;
        aHeadsUpInfo.expandedImage = null;
        // The second apply, with no parent, replays the recorded tint actions, so the heads-up
        // view shows the fixed colors.
        View view = originalContentView.apply(aContext, null);
        aHeadsUpInfo.contentView = view;
        return true;
    }

    /**
     * 把容器中颜色与系统通知标题/正文颜色相同的textview改成固定颜色
     *
     * @param aContainer 容器控件
     * @param aRemote    RemoteViews
     */
    public void tintTextViews(ViewGroup aContainer, RemoteViews aRemote) {
        // Walks the tree depth-first: a TextView whose default color equals the title color gets
        // opaque black 0xFF000000; one matching the body text color gets translucent 0x8A000000;
        // nested ViewGroups are searched the same way, and any other child is skipped.
        int childCount = aContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (aContainer.getChildAt(i) instanceof TextView) {
                TextView tv = ((TextView) aContainer.getChildAt(i));
                int defaultColor = tv.getTextColors().getDefaultColor();
                int defaultTitleColor = NotificationTextColors.instance.getTitleColor();
                int targetId;
                int tintColor;
                // The title color is checked first, so if the title and body colors are the same,
                // matching views get the title tint.
                if (defaultTitleColor == defaultColor) {
                    targetId = tv.getId();
                    tintColor = 0xFF000000;
                } else if (NotificationTextColors.instance.getTextColor() == defaultColor) {
                    targetId = tv.getId();
                    tintColor = 0x8A000000;
                } else {
                    continue;
                }
                // The color is set on the RemoteViews by view id, so it takes effect on the next
                // apply and not on the inflated view being inspected.
                aRemote.setTextColor(targetId, tintColor);

            } else if (aContainer.getChildAt(i) instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) aContainer.getChildAt(i);
                tintTextViews(vg, aRemote);
            }
        }
    }
}
