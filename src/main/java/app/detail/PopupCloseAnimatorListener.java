/*
 * When the attached animation ends, runs the adapter's default end handling and then stops the
 * like animation in the view holder's interaction zone.
 */
package app.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class PopupCloseAnimatorListener extends AnimatorListenerAdapter {
    public final VideoDetailViewHolder holder;

    public PopupCloseAnimatorListener(VideoDetailViewHolder videoDetailViewHolder) {
        holder = videoDetailViewHolder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        holder.binding.zoneInteraction.likeAnimation.cancelAnimation();
    }
}
