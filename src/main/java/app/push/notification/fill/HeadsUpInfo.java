/*
 * Mutable record of everything the floating heads-up window needs: the source push message, the
 * texts, the click and swipe intents, the notification code, the images and an optional custom
 * view. Styles fill it through Builder.info, and HeadsUpWindow reads it in show and
 * handleNotificationAction.
 */
package app.push.notification.fill;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import push.message.PushMessage;

/**
 * 常规悬浮通知
 */
public class HeadsUpInfo {
    public PushMessage pushData;
    /**
     * When false, HeadsUpWindow.show schedules automatic removal five seconds after showing.
     */
    public boolean keepOnScreen = false;
    public boolean showOnLockScreen = true;
    public CharSequence mContent;
    public CharSequence summary;
    public PendingIntent clickIntent;
    public PendingIntent swipeIntent;
    /**
     * Key into HeadsUpWindow.pendingInfos, and the id that is cancelled on the system notification
     * manager after a click.
     */
    public int mCode;
    public Bitmap mIcon;
    public Bitmap expandedImage;
    /**
     * 自定义View
     */
    public View contentView;
    public static class Builder {
        /**
         * The record is created with the builder, and styles write into it directly; the
         * constructor does not use its context.
         */
        public HeadsUpInfo info = new HeadsUpInfo();

        public Builder(Context context) {
        }
    }
}
