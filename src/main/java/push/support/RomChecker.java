package push.support;

import android.os.Build;

/**
 * ROMs whose notification shade can't show big pictures or expanded views: none is known on the
 * devices served, so the checks go by the API level alone (expanded views need API 16).
 */
public class RomChecker {
    public static boolean blocksBigPictureStyle() {
        return Build.VERSION.SDK_INT < 16;
    }

    public static boolean blocksPosterImage() {
        return false;
    }

    public static boolean blocksExpandedView() {
        return Build.VERSION.SDK_INT < 16;
    }
}
