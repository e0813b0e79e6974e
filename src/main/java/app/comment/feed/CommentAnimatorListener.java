/*
 * Hides the comment count view when an animation ends. Start, cancel and repeat do nothing, so a
 * cancelled animation leaves the view visible.
 */
package app.comment.feed;

import android.animation.Animator;
import android.view.View;

import com.uc.vidchat.business.comment.CommentInteractiveService;

/**
 * 动画结束后隐藏评论文本
 */
public class CommentAnimatorListener implements Animator.AnimatorListener {

    public final CommentInteractiveService commentService;

    public CommentAnimatorListener(CommentInteractiveService commentService) {
        this.commentService = commentService;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both the binding and the view must be non-null. INVISIBLE keeps the view's layout space,
        // unlike GONE.
        if (commentService.binding != null && commentService.commentCountView != null)
            commentService.commentCountView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }


}
