package push.support;

import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (for the heads-up window).
 */
public class PushSettings {
    public static boolean isFloatAllowed() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(app.packages.CommonUtils.get());
    }
}
