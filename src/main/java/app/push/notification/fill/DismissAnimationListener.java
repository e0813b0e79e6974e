/*
 * Animation listener that removes a HeadsUpWindow when the animation it is attached to ends;
 * HeadsUpWindow.animateOut attaches it to the slide-out, and the start and repeat callbacks do
 * nothing.
 */
package app.push.notification.fill;

import android.view.animation.Animation;

public class DismissAnimationListener implements Animation.AnimationListener {
    public final HeadsUpWindow window;

    public DismissAnimationListener(HeadsUpWindow window) {
        this.window = window;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        window.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
