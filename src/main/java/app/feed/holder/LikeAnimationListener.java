/*
 * Clears every listener from a holder's like animation once it ends, so the listener added on each
 * like tap does not pile up across taps.
 */
package app.feed.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class LikeAnimationListener extends AnimatorListenerAdapter {

  public final VideoViewHolder holder;

  public LikeAnimationListener(VideoViewHolder holder) {
    this.holder = holder;
  }

  @Override public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    holder.binding.interactionBinding.likeAnimation.removeAllAnimatorListeners();
  }
}
