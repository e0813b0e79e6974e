/*
 * Opens the recommended video feed for a deep link and decides whether an http or https link's
 * host is on a whitelist that comes from dynamic config. openFeedFromUri passes the link to the
 * feed as intent extras and needs an Activity context for the transition override.
 * isWhitelistedAppLink reads the host list again on every call.
 */
package app.feed.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.config2.DynamicConfig;

import com.uc.vidchat.R;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import java.util.List;

import kotlin.text.StringsKt;

public final class DeepLinkRouter {

    /** Start RecommendVideoFeedActivity with a deep-linked URL. */
    public static final void openFeedFromUri(Context context, Uri uri, boolean isFromArrive) {
        // PAGE_URL and CONTENT_TYPE "2" are the keys that ReaderLauncher.openReaderFromIntent
        // reads. PAGE_TITLE is never set here, so a reader opened that way gets an empty title.
        Intent intent = new Intent(context, RecommendVideoFeedActivity.class);
        intent.putExtra("PAGE_URL", uri.toString());
        intent.putExtra("pd", LinkConstants.APPLINK_SOURCE);
        intent.putExtra("CONTENT_TYPE", "2");
        intent.putExtra("FIRST_LAUNCH", isFromArrive);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.no_enter, R.anim.no_exit);
    }

    /** Is uri In host white list. */
    public static final boolean isWhitelistedAppLink(Uri uri) {
        // The config value is one string of hosts separated by "|". A limit of 0 keeps every
        // piece.
        List<String> hostWhiteList = StringsKt.split(DynamicConfig.Companion.get(
                "applink_host_white_list",
                "pg.sample-host.example"
        ), new String[]{"|"}, false, 0);
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (host == null || host.length() == 0) {
            return false;
        }
        // The scheme must be exactly lowercase "http" or "https"; other schemes, including custom
        // app schemes, are rejected.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return false;
        }
        for (String item : hostWhiteList) {
            // For a list entry H, the host H or sub.H passes, in any case. xH fails, because the
            // suffix has to include the leading dot.
            if (StringsKt.equals(host, item, true) || StringsKt.endsWith(host, "." + item, true)) {
                return true;
            }
        }
        return false;
    }
}
