/*
 * Looks up the analytics page category ("ev_ct") for a context. An Activity is used directly and a
 * ContextThemeWrapper is unwrapped one level through its base context; any other context yields
 * null.
 */
package app.perf;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.ut.mini.UTAnalytics;

public class PageUtils {

    public static String getPageCategory(Context context) {
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = (context instanceof ContextThemeWrapper) ? (Activity) ((ContextThemeWrapper) context).getBaseContext() : null;
        }
        return activity != null
                ? UTAnalytics.s_instance.getDefaultTracker().getPageProperties(activity).get("ev_ct")
                : null;
    }
}
