/*
 * Hides the holder's reply board once an animation finishes.
 */
package app.forum.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimatorEndListener extends AnimatorListenerAdapter {
    public final VideoProductHolder holder;

    public AnimatorEndListener(VideoProductHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Android also calls onAnimationEnd after cancel, so a cancelled animation still hides the
        // board.
        holder.binding.replyBoardLayout.hide();
    }
}
