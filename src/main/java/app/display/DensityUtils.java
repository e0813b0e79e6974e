package app.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversions on the display's metrics (no context needed).
 */
public class DensityUtils {
    /**
     * A screen height in px that replaces the display's, for tests and odd devices; 0 or less
     * means the display metrics are used.
     */
    public static int screenHeight;

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * The least screen height in px that has room for a heads-up window over the content: the
     * 470 dp of Android's "normal" screen size.
     */
    public static int getHeightThreshold() {
        return dpToPx(470f);
    }
}
