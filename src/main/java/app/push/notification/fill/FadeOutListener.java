/*
 * Animator listener that asks a HeadsUpView to dismiss itself once an alpha animation ends, but
 * only when that animation targeted full transparency; the start, repeat and cancel callbacks do
 * nothing.
 */
package app.push.notification.fill;

import android.animation.Animator;

import com.uc.base.push.business.core.notification.style.HeadsUpView;

public class FadeOutListener implements Animator.AnimatorListener {

    public final HeadsUpView headsUpView;
    public final float targetAlpha;

    public FadeOutListener(HeadsUpView aHeadsUpView, float aTargetAlpha) {
        headsUpView = aHeadsUpView;
        targetAlpha = aTargetAlpha;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A fade to alpha 0 ends with the view dismissed; a fade to any other alpha, such as 1
        // when fading back in, leaves the view in place.
        if (targetAlpha == 0) {
            headsUpView.dismiss(false);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
