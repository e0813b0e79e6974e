/*
 * Keeps a fixed registry of share targets, filled once in the static block and looked up by key
 * with findTarget. App targets carry their package name and no URL prefix. The single web target
 * has a key starting with web_ and a prefix taken from ShareConstants, which is initialized first,
 * so any configured override is included.
 */
package app.share2;

import android.util.ArrayMap;

import com.uc.vidchat.R;

/**
 * Represents a share target for invitation links, keyed by package name.
 */
public class ShareTarget {
    public String packageName;
    public int iconRes;
    public String label;
    public String urlPrefix;

    /**
     * True for keys with the web_ prefix, such as web_facebook, and false for app package names.
     */
    public static boolean isWebTarget(String target) {
        return target.startsWith("web_");
    }

    public static ArrayMap<String, ShareTarget> targets = new ArrayMap<>();

    static {
        ShareTarget whatsApp = new ShareTarget("com.whatsapp", R.drawable.share_whatsapp, "whatsapp", null);
        ShareTarget facebook = new ShareTarget("com.facebook.katana", R.drawable.share_facebook, "facebook", null);
        ShareTarget line = new ShareTarget("jp.naver.line.android", R.drawable.share_line, "line", null);
        // Its label equals its key, and its prefix is the sharer URL that ReaderLinkObserver puts
        // in front of the short link.
        ShareTarget facebookWeb = new ShareTarget("web_facebook", R.drawable.share_facebook, "web_facebook", ShareConstants.facebookShareUrl);

        targets.put("com.whatsapp", whatsApp);
        targets.put("com.facebook.katana", facebook);
        targets.put("jp.naver.line.android", line);
        targets.put("web_facebook", facebookWeb);
    }

    public ShareTarget(String packageName, int iconRes, String label, String urlPrefix) {
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.urlPrefix = urlPrefix;
        this.label = label;
    }

    /**
     * Returns null for any key that is not registered, for example com.twitter.android, which
     * appears in the share panel but not here.
     */
    public static ShareTarget findTarget(String packageName) {
        return targets.get(packageName);
    }
}
