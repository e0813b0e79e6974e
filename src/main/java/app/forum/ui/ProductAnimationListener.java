package app.forum.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import f.r.j.c.share.TrackerSpec;
import kotlin.jvm.internal.Intrinsics;

/**
 * When the animation this listener is attached to ends, the like animation on the same view holder
 * starts, so the two play in sequence.
 */
public final class ProductAnimationListener extends AnimatorListenerAdapter {
    public final VideoFeedViewHolder viewHolder;

    @Override
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkParameterIsNotNull(animator, "animation");
        super.onAnimationEnd(animator);
        // Attached to the like animation itself: it leaves first, so the like plays once more and stops.
        this.viewHolder.getBinding().likeAnimation.removeAnimatorListener(this);
        this.viewHolder.getBinding().likeAnimation.playAnimation();
    }

    public ProductAnimationListener(VideoFeedViewHolder videoFeedViewHolder, TrackerSpec trackerSpec) {
        this.viewHolder = videoFeedViewHolder;
    }
}
