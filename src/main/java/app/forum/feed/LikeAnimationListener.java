package app.forum.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Added after each like or unlike click on a forum card; once the animation ends it drops the
 * listeners of that same view, so the next click starts clean.
 */
public class LikeAnimationListener extends AnimatorListenerAdapter {

  public final VideoProductHolder holder;

  public LikeAnimationListener(VideoProductHolder holder) {
    this.holder = holder;
  }

  @Override public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    holder.binding.likeAnimation.removeAllAnimatorListeners();
  }
}
