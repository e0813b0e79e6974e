/*
 * Slows the comment scroll by setting the time per pixel to 900 / densityDpi ms. At 450 dpi each
 * pixel takes 2 ms, and that time then goes through CommentSnapScroller's duration stretch.
 */
package app.comment.feed;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uc.vidchat.business.comment.SmoothScrollerLayoutManager;

public class ScrollSpeedScroller extends CommentSnapScroller {

    public ScrollSpeedScroller(SmoothScrollerLayoutManager manager, Context context) {
        super(context);
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 900f / displayMetrics.densityDpi;
    }
}
