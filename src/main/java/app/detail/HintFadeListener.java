/*
 * Hides the comment service's title view when the animation it listens to ends, but only if the
 * binding and title view are both present. The start, cancel and repeat callbacks do nothing.
 */
package app.detail;

import android.view.View;
import android.animation.Animator;

import com.uc.vidchat.business.detail.CommentInteractiveService;

public class HintFadeListener implements Animator.AnimatorListener {
    public final CommentInteractiveService service;

    public HintFadeListener(CommentInteractiveService commentInteractiveService) {
        service = commentInteractiveService;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The checks let the animation end without error after the binding or title view has been
        // cleared.
        if (service.binding != null && service.titleView != null) {
            // View.INVISIBLE hides the title but keeps its layout space.
            service.titleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
