/*
 * Caps a RecyclerView's height at a whole number of rows: one row when collapsed and up to three
 * after expand. Each row is the item height plus the spacing from resources. onMeasure passes the
 * cap as an AT_MOST height, so each layout request applies the current cap. When the list resizes
 * after an expansion, onSizeChanged animates up to the first three rows and reports the height
 * gained to the listener, at most twice between collapses.
 */
package com.uc.vidchat.business.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.comment.feed.CommentAnimator;
import com.uc.vidchat.R;

/* Limit the size of expanded view to show at most three items
 * in the comment list
 * */
public class LimitedRecyclerView extends RecyclerView {

    public OnExpandedItemListener expandListener;
    /**
     * 1 when collapsed and 1 to 3 after expand; expand on an empty adapter sets 0 and a zero
     * height.
     */
    public int visibleCount = 1;
    public int expandedHeight = 0;
    /**
     * Height added by the latest expand, which is passed to the listener. It equals the one-row
     * height after construction or collapse.
     */
    public int lastHeight = 0;
    /**
     * Cap before the latest expand, used to compute lastHeight.
     */
    public int prevHeight = 0;
    public int itemSpacing = 0;
    public boolean expanded = false;
    /**
     * 0 when collapsed, 1 after the two-row animation and 2 after the three-row one. onSizeChanged
     * animates only below 2.
     */
    public int expandStage = 0;

    public interface OnExpandedItemListener {
        void onExpandChanged(int height, int expandTriggerState);
    }

    public LimitedRecyclerView(Context context) {
        this(context, null);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemSpacing = (int) (getResources()
                .getDimension(R.dimen.comment_item_height) + getResources()
                .getDimension(R.dimen.comment_item_spacing));
        expandedHeight = visibleCount * itemSpacing;

        lastHeight = prevHeight = expandedHeight;
        expandStage = 0;
        expanded = false;
    }

    /**
     * Also resets expandStage, so the expansions that follow animate again.
     */
    public void collapse() {
        visibleCount = 1;
        expandedHeight = visibleCount * itemSpacing;

        prevHeight = lastHeight = expandedHeight;
        expandStage = 0;

        requestLayout();
        // A new product's comments collapse the list from the pager's page selection, which comes
        // in the window's layout pass once the feed arrives: a request made there is dropped when
        // this list is laid out later in the same pass, so it is asked again after the pass.
        post(this::requestLayout);
        expanded = false;
    }

    public void expand() {
        // Once three rows are showing, further calls do nothing; a shorter expansion can still
        // grow as items arrive. Example with itemSpacing 100: collapsed at 100, 2 items give 200
        // with lastHeight 100, then 5 items give 300 with lastHeight 100.
        if (expanded && visibleCount >= 3) {
            return;
        }
        // An adapter must already be set here.
        int actualVisible = getAdapter().getItemCount();
        visibleCount = actualVisible > 3 ? 3 : actualVisible;
        expandedHeight = visibleCount * itemSpacing;

        lastHeight = expandedHeight - prevHeight;
        prevHeight = expandedHeight;

        requestLayout();
        expanded = true;
    }

    @Override
    public void onMeasure(int widthSpec,
                          int heightSpec) {
        // AT_MOST lets the list stay shorter than the cap when its rows need less.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(expandedHeight,

                MeasureSpec.AT_MOST));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only while expanded, with more than one item and an animation stage left.
        if (expanded && expandStage < 2 && getAdapter().getItemCount() > 1) {
            int newStage = getAdapter().getItemCount() > 2 ? 2 : 1;
            // Number of stages.
            int delta = newStage - expandStage;
            expandStage = newStage;
            // Max delta is 2.
            int actualTriggerState = (delta == 2 ? 2 : 1);
            // Show the blink animation.
            int count = getAdapter()
                    .getItemCount();
            // Stops at the first position without a holder and after position 2, so at most three
            // rows animate.
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder vh = findViewHolderForAdapterPosition(i);
                if (vh == null) {
                    break;
                }
                View v = vh.itemView;
                // Reset the transforms left by a previous animation.
                ViewCompat.setAlpha(v, 1.0F);
                ViewCompat.setScaleY(v, 1.0F);
                ViewCompat.setScaleX(v, 1.0F);
                ViewCompat.setTranslationY(v, 0.0F);
                ViewCompat.setTranslationX(v, 0.0F);
                ViewCompat.setRotation(v, 0.0F);
                ViewCompat.setRotationY(v, 0.0F);
                ViewCompat.setRotationX(v, 0.0F);
                ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
                ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
                ViewCompat.animate(v)
                        .setInterpolator(null)
                        .setStartDelay(0);
                // Row 0 slides in; the other rows scale and fade in.
                if (i == 0) {
                    CommentAnimator.animateSlideIn(v, delta * itemSpacing, actualTriggerState);
                } else {
                    CommentAnimator.animateScaleFadeIn(v, delta * itemSpacing, actualTriggerState);
                }
                if (i == 2) {
                    break;
                }
            }
            if (expandListener != null) {
                // Reports the height added by the latest expand, which can differ from the
                // distance the rows animated.
                expandListener.onExpandChanged(lastHeight, actualTriggerState);
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnExpandedItemListener(OnExpandedItemListener listener) {
        expandListener = listener;
    }
}
