package com.uc.vidchat.business.comment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comment.feed.CommentSnapScroller;
import app.comment.feed.ScrollSpeedScroller;

/**
 * Linear layout manager that runs smooth scrolls through its own scroller.
 */
public class SmoothScrollerLayoutManager extends LinearLayoutManager {
    public CommentSnapScroller smoothScroller;

    public SmoothScrollerLayoutManager(Context context, AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        smoothScroller = new ScrollSpeedScroller(this, context);
    }

    /**
     * The one scroller instance is reused for every request; its target position is set before
     * startSmoothScroll is called.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * CommentInteractiveService calls this just before scrolling to position 0.
     */
    public void reset() {
        smoothScroller.previousPosition = 0;
    }
}
