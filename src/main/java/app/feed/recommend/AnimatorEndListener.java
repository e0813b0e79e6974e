/*
 * Once the animation it listens to finishes, this listener asks its view holder to show the join
 * tip; the holder is the only state it keeps.
 */
package app.feed.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import f.r.j.c.share.TrackerSpec;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final VideoFeedViewHolder holder;

    @Override // android.animation.AnimatorListenerAdapter
    public void onAnimationEnd(Animator animation) {
        // The adapter's default end handling runs first, and then the tip appears.
        super.onAnimationEnd(animation);
        this.holder.showJoinTip();
    }

    public AnimatorEndListener(VideoFeedViewHolder holder, TrackerSpec trackerSpec) {
        this.holder = holder;
    }
}
