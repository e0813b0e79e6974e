/*
 * Drives smooth scrolls in the comment list so that the target item comes into view. When the
 * target view is found, it resets the view's transforms and starts an entry animation whose
 * direction depends on whether the target's id is above or below the previously snapped id. It
 * then computes the scroll offset and a stretched duration for the RecyclerView action.
 * previousPosition carries the last target from one scroll to the next.
 */
package app.comment.feed;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * 负责评论列表的吸附效果
 */
public class CommentSnapScroller extends LinearSmoothScroller {
    /**
     * Holds the id of the last snapped view. It starts at 0, so a first scroll to id 0 plays no
     * animation.
     */
    public int previousPosition = 0;

    @Override
    public int calculateDyToMakeVisible(View targetView, int snapPreference) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return 0;
        } else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) targetView.getLayoutParams();
            int top = layoutManager.getDecoratedTop(targetView) - params.topMargin;
            int bottom = layoutManager.getDecoratedBottom(targetView) + params.bottomMargin;
            int start = layoutManager.getPaddingTop();
            int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            return this.calculateDtToFit(top, bottom, start, end, snapPreference);
        }
    }

    @Override
    public void onTargetFound(View v, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        // The view's id is compared with previousPosition as if it were an item position.
        int snapTargetPosition = v.getId();
        // 重置视图的变换状态
        v.setAlpha(1.0f);
        v.setScaleY(1.0f);
        v.setScaleX(1.0f);
        v.setTranslationY(0.0f);
        v.setTranslationX(0.0f);
        v.setRotation(0.0f);
        v.setRotationY(0.0f);
        v.setRotationX(0.0f);
        // Centres the pivot: a view 200 px tall gets pivotY 100.
        v.setPivotY(v.getMeasuredHeight() / 2);
        v.setPivotX(v.getMeasuredWidth() / 2);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
        if (v != null) {
            v.animate().setInterpolator(null);
        }
        Intrinsics.checkExpressionValueIsNotNull(animator, "ViewCompat.animate(v).setInterpolator(null)");
        if (v != null) {
            v.animate().setStartDelay(0L);
        }

        // The sign of the target vector becomes the snap preference: positive gives 1 (end),
        // negative gives -1 (start), and zero or a missing vector gives 0 (any).
        float dx = mTargetVector == null || mTargetVector.x == 0.0f ? 0.0f : (float) (mTargetVector.x > 0.0f ? 1 : -1);
        float dy = mTargetVector == null || mTargetVector.y == 0.0f ? 0.0f : (float) (mTargetVector.y > 0.0f ? 1 : -1);

        // A higher id offsets the animation by +height and a lower id by -height. An equal id
        // plays nothing, but previousPosition is still updated.
        if (previousPosition < snapTargetPosition) {
            CommentAnimator.animateScaleFadeIn(v, v.getMeasuredHeight(), 2);
        } else if (previousPosition > snapTargetPosition) {
            CommentAnimator.animateScaleFadeIn(v, -v.getMeasuredHeight(), 2);
        }
        previousPosition = snapTargetPosition;

        int dxScroll = 0;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Horizontal distance is computed only when the layout manager scrolls horizontally;
        // otherwise dxScroll stays 0.
        if (layoutManager != null && layoutManager.canScrollHorizontally()) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            int left = layoutManager.getDecoratedLeft(v) - params.leftMargin;
            int right = layoutManager.getDecoratedRight(v) + params.rightMargin;
            int start = layoutManager.getPaddingLeft();
            int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
            dxScroll = calculateDtToFit(left, right, start, end, (int) dx);

        }
        int dyScroll = calculateDyToMakeVisible(v, (int) dy);
        // Example: dx 0 and dy -300 give a distance of 300.
        int distance = (int) Math.sqrt(dxScroll * dxScroll + dyScroll * dyScroll);
        int scrollTime = calculateTimeForScrolling(distance);
        // Stretches the duration. A scrollTime of 100 becomes ceil(297.97) = 298 ms.
        final int time = (int) Math.ceil(scrollTime / 0.3356);
        if (time > 0) {
            // The offsets are negated for the action. When time is 0 the action is left unchanged.
            action.update(-dxScroll, -dyScroll, time, mDecelerateInterpolator);
        }

    }

    @Override
    public void onChildAttachedToWindow(@NonNull View view) {
        super.onChildAttachedToWindow(view);
    }

    public CommentSnapScroller(Context context) {
        super(context);
    }
}
