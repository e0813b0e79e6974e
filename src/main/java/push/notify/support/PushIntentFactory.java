/*
 * Supplies notification builders and click intents: createBuilder returns a RemoteViewsBuilder,
 * createPendingIntent builds an activity intent restricted to this app that carries the message
 * URL, and createFallbackIntent checks its arguments and returns null.
 */
package push.notify.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import push.show.api.LineBreakConfig;
import push.show.api.SettingsMarker;
import push.message.PushMessage;

import kotlin.jvm.internal.Intrinsics;

/**
 * 点击事件创建处理器
 */
public final class PushIntentFactory implements SettingsMarker {

    @Override
    public LineBreakConfig createBuilder(Context aContext) {
        if (aContext == null) {
            Intrinsics.checkNotNullParameter(aContext, "aContext");
            throw null;
        }

        //缺省
        return new RemoteViewsBuilder(aContext);
    }

    @Override
    public PendingIntent createPendingIntent(Context context, PushMessage pushMsg, Bundle bundle) {
        // push点击触发
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "aContext");
            throw null;
        }

        if (pushMsg == null) {
            Intrinsics.checkNotNullParameter(pushMsg, "aPushMsg");
            throw null;
        }

        if (bundle == null) {
            Intrinsics.checkNotNullParameter(bundle, "aBundle");
            throw null;
        }

        //缺省的处理
        Intent intent = new Intent();

        intent.setAction("com.uc.vidchat.intent.action.INVOKE");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The URL comes from the message's notification data under "url"; when that key is absent,
        // the extra is null.
        intent.putExtra("tp", "op_push");

        intent.putExtra(
                "openurl",
                pushMsg.mNotificationData.get("url"));

        intent.putExtra("pd", 2);
        // The caller's bundle travels whole under "extra", next to the fixed tp and pd extras.
        intent.putExtra("extra", bundle);
        // Needed because the activity may start from a non-activity context, such as a
        // notification tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the package keeps the action from resolving to another app's activity.
        intent.setPackage(context.getPackageName());

        // The notification ID doubles as the request code, so each ID gets its own PendingIntent;
        // with FLAG_UPDATE_CURRENT, a later message with the same ID replaces the earlier extras.
        // FLAG_IMMUTABLE gives the explicit mutability flag that Android 12 and later require.
        PendingIntent activity = PendingIntent.getActivity(
                context,
                pushMsg.getDefaultNotificationID(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intrinsics.checkNotNullExpressionValue(activity, "PendingIntent.getActivit…tent.FLAG_UPDATE_CURRENT)");
        return activity;
    }

    @Override
    public PendingIntent createFallbackIntent(Context aContext, PushMessage aPushMsg, Bundle aBundle) {
        if (aContext == null) {
            Intrinsics.checkNotNullParameter(aContext, "aContext");
            throw null;
        }

        if (aPushMsg == null) {
            Intrinsics.checkNotNullParameter(aPushMsg, "aPushMsg");
            throw null;
        }

        if (aBundle == null) {
            Intrinsics.checkNotNullParameter(aBundle, "aBundle");
            throw null;
        }

        return null;
    }
}
