package app.feed.recommend;

import android.widget.FrameLayout;

/**
 * Removes the join button and then shows the join tip.
 */
public final class HideJoinButtonRunnable implements Runnable {
    public final VideoFeedViewHolder holder;

    @Override // java.lang.Runnable
    public final void run() {
        FrameLayout frameLayout = this.holder.getBinding().followButton;
        // 8 is View.GONE, so the button also frees its layout space.
        frameLayout.setVisibility(8);
        this.holder.showJoinTip();
    }

    public HideJoinButtonRunnable(VideoFeedViewHolder holder, boolean joined) {
        this.holder = holder;
    }
}
