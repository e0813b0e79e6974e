/*
 * Hides the holder's follow button and then asks the holder to show its join tip; of its
 * constructor arguments, only the holder is stored.
 */
package app.feed.recommend;

import android.view.View;
import android.widget.FrameLayout;

public final class HideJoinButtonRunnable implements Runnable {
    public final VideoFeedViewHolder holder;

    @Override // java.lang.Runnable
    public final void run() {
        FrameLayout frameLayout = this.holder.getBinding().followButton;
        // View.GONE, so the button also frees its layout space.
        frameLayout.setVisibility(View.GONE);
        this.holder.showJoinTip();
    }

    public HideJoinButtonRunnable(VideoFeedViewHolder holder, boolean joined) {
        this.holder = holder;
    }
}
