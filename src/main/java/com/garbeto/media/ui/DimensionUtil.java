package com.garbeto.media.ui;

import android.content.Context;

/**
 * dp to pixels by the display density.
 */
public class DimensionUtil {
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
