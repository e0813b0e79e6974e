/*
 * Finds the platform's default notification text colours and sizes. It builds a throwaway
 * notification with marker texts, inflates its content view and searches the view tree for the two
 * marker TextViews. Sizes are turned from pixels into sp. Where the search fails, the fixed
 * defaults stay in place. init(Context) creates one shared instance.
 */
package push.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * @function 获取通知栏 默认标题颜色,默认内容颜色，默认标题字体大小，默认内容字体大小
 */
public class NotificationTextColors {
	public Context mContext;
    public static NotificationTextColors instance;
    public android.content.res.ColorStateList textColorList = null;
    public android.content.res.ColorStateList titleColorList = null;
    /**
     * Default sizes in sp, kept when the marker views are not found.
     */
    public float textSize = 14;
    public float titleSize = 16;

    public NotificationTextColors(Context context) {
        mContext = context;
        //获取textColorList
        if (textColorList == null) {
            init();
        }
    }

    private void init() {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(mContext);
        // scanTextColors looks for these marker strings: any text with the "SearchFor" prefix
        // counts, and the exact "SearchForText" marks the content line.
        builder.setContentTitle("SearchForTitle");
        builder.setContentText("SearchForText");
        builder.setContentIntent(null);
        android.app.Notification notification = null;
        notification = builder.build();

        // When no content view is produced, nothing can be scanned and the defaults are kept.
        if (notification.contentView == null) {
            return;
        }
        try {
            android.widget.LinearLayout localView = new android.widget.LinearLayout(mContext);
            // apply inflates the RemoteViews into real views, with localView as the parent.
            ViewGroup subViewGroup = (ViewGroup) notification.contentView.apply(mContext, localView);
            scanTextColors(subViewGroup);
            localView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first search that stops and returns true as soon as both colour lists are set; a true
     * result from a nested group is passed straight up.
     */
    public final boolean scanTextColors(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView) {
                String text = ((android.widget.TextView) view).getText().toString();
                if (text.startsWith("SearchFor")) {
                    if (android.text.TextUtils.equals("SearchForText", text)) {
                        textColorList = ((android.widget.TextView) view).getTextColors();
                        textSize = ((android.widget.TextView) view).getTextSize();
                        // Divides pixels by scaledDensity to get sp; for example 42 px at a
                        // scaledDensity of 3.0 gives 14 sp.
                        textSize = textSize / mContext.getResources().getDisplayMetrics().scaledDensity;
                    } else {
                        titleColorList = ((android.widget.TextView) view).getTextColors();
                        titleSize = ((android.widget.TextView) view).getTextSize();
                        titleSize = titleSize / mContext.getResources().getDisplayMetrics().scaledDensity;
                    }
                    if (titleColorList != null && textColorList != null) {
                        return true;
                    }
                }
            } else if (view instanceof ViewGroup) {
                if (this.scanTextColors((ViewGroup) view)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first call creates the instance; a Context passed in later calls is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new NotificationTextColors(context);
        }
    }

    public int getTextColor() {
        if (textColorList != null) {
            return textColorList.getDefaultColor();
        }
        // Fixed fallback colour used when no text colour was found.
        return 0x8A000000;
    }

    public int getTitleColor() {
        if (titleColorList != null) {
            return titleColorList.getDefaultColor();
        }
        return 0xff000000;
    }
}
