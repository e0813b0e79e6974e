/*
 * Three static helpers reset a view's transform and then animate it back to its resting position
 * from a vertical offset. Each first clears alpha, scale, translation and rotation and centers the
 * pivot, then starts ObjectAnimators on the view. animateScaleFadeIn also fades from half opacity
 * and grows from 86 percent, animateSlideIn only slides, and animateSlideFadeOut is the one that
 * fades out and accepts a listener.
 */
package app.comment.feed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class CommentAnimator {
    /**
     * One shared linear interpolator, so progress is even across the whole duration.
     */
    public static final Interpolator interpolator = new LinearInterpolator();

    /**
     * translationY goes from distance to 0 while alpha goes from 1 to 0, so the view ends fully
     * transparent. The listener is added to both animators, so it gets every callback twice.
     */
    public static void animateSlideFadeOut(@NonNull View v, int distance, int duration, Animator.AnimatorListener listener) {
        // Resetting every transform first means a view left mid-animation starts from a known
        // state.
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationY(0);
        v.setRotationX(0);
        v.setPivotY(v.getMeasuredHeight() / 2);
        v.setPivotX(v.getMeasuredWidth() / 2);

        // The ViewPropertyAnimatorCompat only has its interpolator and start delay reset; the
        // movement itself comes from the ObjectAnimators below.
        ViewPropertyAnimatorCompat viewAnimator = ViewCompat.animate(v).setInterpolator(null);
        viewAnimator.setStartDelay(0);
        Animator[] animators = {
                ObjectAnimator.ofFloat(v, "translationY", distance, 0),
                ObjectAnimator.ofFloat(v, "alpha", 1f, 0f),
        };
        for (Animator animator : animators) {
            // duration counts units of 300 ms, so 2 gives 600 ms. The interpolator and listener
            // are set after start, on the running animator.
            animator
                    .setDuration(duration * 300)
                    .start();
            animator.setInterpolator(interpolator);
            if(null != listener){
                animator.addListener(listener);
            }
        }
    }

    public static void animateScaleFadeIn(@NonNull View v, int distance, int duration) {
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationY(0);
        v.setRotationX(0);
        // The pivot is centered from the measured size, so on an unmeasured view scaling happens
        // around 0,0.
        v.setPivotY(v.getMeasuredHeight() / 2);
        v.setPivotX(v.getMeasuredWidth() / 2);

        ViewPropertyAnimatorCompat viewAnimator = ViewCompat.animate(v).setInterpolator(null);
        viewAnimator.setStartDelay(0);
        // The slide, the fade from 0.5 to 1 and the scale from 0.86 to 1 all run together with the
        // same duration.
        Animator[] animators = {
                ObjectAnimator.ofFloat(v, "translationY", distance, 0),
                ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f),
                ObjectAnimator.ofFloat(v, "scaleX", 0.86f, 1f),
                ObjectAnimator.ofFloat(v, "scaleY", 0.86f, 1f)
        };
        for (Animator animator : animators) {
            animator
                    .setDuration(duration * 300)
                    .start();
            animator.setInterpolator(interpolator);
        }
    }

    public static void animateSlideIn(@NonNull View v, int distance, int duration) {
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationY(0);
        v.setRotationX(0);
        v.setPivotY(v.getMeasuredHeight() / 2);
        v.setPivotX(v.getMeasuredWidth() / 2);

        ViewPropertyAnimatorCompat viewAnimator = ViewCompat.animate(v).setInterpolator(null);
        viewAnimator.setStartDelay(0);
        // Only translationY moves here; the other properties stay at their reset values.
        Animator[] animators = {
                ObjectAnimator.ofFloat(v, "translationY", distance, 0)
        };
        for (Animator animator : animators) {
            animator
                    .setDuration(duration * 300)
                    .start();
            animator.setInterpolator(interpolator);
        }
    }
}
