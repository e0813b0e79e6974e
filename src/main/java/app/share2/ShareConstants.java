/*
 * Holds share settings computed once, on first use of the class: the feedback and copy-link panel
 * tags built from localized strings and drawables, the sharer and short-link URLs that dynamic
 * config may replace, and the ordered list of preferred apps. The static block reads resources
 * through CommonUtils.get(), so that context must exist by then.
 */
package app.share2;

import android.content.Context;

import com.uc.vidchat.R;

import app.packages.CommonUtils;
import app.config2.DynamicConfig;
import util.text.StringFormatter;

import java.util.Arrays;
import java.util.List;

public class ShareConstants {
    public static final String feedbackTag;
    public static final String copyLinkTag;
    public static String shortLinkUrl = "https://pg.sharehost.example/short_url/shorten";
    public static String facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
    public static String shareBaseUrl = "http://share.sharehost.example/s/";
    // Priority for picking up target apps
    public static List<String> preferredPackages;

    static {
        Context context = CommonUtils.get();
        feedbackTag = app.util.CommonUtils.buildTag(context.getString(R.string.menu_feedback), R.drawable.menu_feedback);
        copyLinkTag = app.util.CommonUtils.buildTag(context.getString(R.string.menu_copy_link), R.drawable.menu_copy_link);
        facebookShareUrl = DynamicConfig.get("facebook_web_share_url", facebookShareUrl);
        String typicalInvitationUrl = StringFormatter.newBuilder("https://play.google.com/store/apps/details?referrer=utm_source@whatsapp&id=")
                .append(context.getPackageName())
                .toString();
        // With short links disabled this becomes empty, so ShareController passes an empty request
        // URL to the share config. shortenUrl checks the same flag and returns URLs unchanged.
        shortLinkUrl = DynamicConfig.get("enable_share_short_link", false) ? DynamicConfig.get("short_link_service_url", shortLinkUrl) : "";
        // The order matters: resolveTarget tries these in turn, so WhatsApp wins over Facebook and
        // LINE when several are installed.
        preferredPackages = Arrays.asList(
                "com.whatsapp",
                "com.facebook.katana",
                "jp.naver.line.android"
        );
    }
}
