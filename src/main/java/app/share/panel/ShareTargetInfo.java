/*
 * Static lookup from a key to the resource names of a share target's label and icon. Keys are
 * mostly app package names, plus the pseudo-keys "More" and "CopyLink" for built-in actions. The
 * map is filled once when the class loads and is read through getByPackage.
 */
package app.share.panel;

import android.os.Build;
import android.util.ArrayMap;

import java.util.Map;

public class ShareTargetInfo {
    /**
     * Ten entries are put in. The capacity of 7 is only an initial size, so the map grows to hold
     * all of them.
     */
    public static final Map<String, ShareTargetInfo> targets;

    static {
        int sdkVersion = Build.VERSION.SDK_INT;
        targets = new ArrayMap<>(7);
        targets.put("com.whatsapp",
                new ShareTargetInfo("share_sdk_label_whatsapp", "share_sdk_icon_whatsapp"));
        targets.put("com.facebook.katana", new ShareTargetInfo(
                "share_sdk_label_facebook", "share_sdk_icon_facebook"));
        targets.put("com.instagram.android", new ShareTargetInfo(
                "share_sdk_label_instgram", "share_sdk_icon_instgram"));
        targets.put("com.twitter.android", new ShareTargetInfo(
                "share_sdk_label_twitter", "share_sdk_icon_twitter"));
        targets.put("jp.naver.line.android", new ShareTargetInfo(
                "share_sdk_label_line", "share_sdk_icon_line"));
        targets.put("com.facebook.orca",
                new ShareTargetInfo("share_sdk_label_messenger", "share_sdk_icon_messenger"));
        targets.put("com.android.email",
                new ShareTargetInfo("share_sdk_label_email", "share_sdk_icon_email"));
        targets.put("More",
                new ShareTargetInfo("share_sdk_label_more", "share_sdk_icon_more"));
        targets.put("com.android.mms",
                new ShareTargetInfo("share_sdk_label_mms", "share_sdk_icon_mms"));
        targets.put("CopyLink",
                new ShareTargetInfo("share_sdk_label_copy", "share_sdk_icon_copy"));
    }

    /**
     * Both fields hold resource names as strings rather than resource ids, so they are resolved by
     * name wherever they are used.
     */
    public String labelRes;
    public String iconRes;

    public ShareTargetInfo(String labelRes, String iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    /**
     * Returns null both for a null key and for any key not in the table. Callers must handle null
     * either way.
     */
    public static ShareTargetInfo getByPackage(String packageName) {
        if (packageName == null) {
            return null;
        }

        return targets.get(packageName);
    }
}
