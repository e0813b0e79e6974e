/*
 * Starts the app's launch and feed activities in a new task and checks whether a link uses the
 * app's own scheme. The feed launcher also swaps in the no_enter/no_exit animations, so it needs
 * an Activity context.
 */
package app.feed.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.uc.vidchat.R;
import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import kotlin.text.StringsKt;

public final class ActivityStarter {

    /** Launch LaunchActivity. */
    public static final void openLaunchActivity(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Open RecommendVideoFeedActivity. */
    public static final void openFeedActivity(Context context) {
        Intent intent = new Intent(context, RecommendVideoFeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast below needs the context to be an Activity, because only an Activity can
        // override its pending transition.
        ContextCompat.startActivity(context, intent, null);
        ((Activity) context).overridePendingTransition(R.anim.no_enter, R.anim.no_exit);
    }

    /** 是否为应用链接 */
    public static final boolean isSchemeMatch(Uri uri) {
        // A null uri or a null scheme gives false. Case is ignored, so "DemoScheme" matches
        // "demoscheme".
        return StringsKt.equals(uri != null ? uri.getScheme() : null, LinkConstants.getScheme(), true);
    }
}
