/*
 * Detects a leftward swipe over this layout and calls SlideLeftListener when the swipe is long
 * enough. onInterceptTouchEvent ignores gestures that start on the side scroll bar child and
 * otherwise passes events to handleSlide. handleSlide takes over the gesture once leftward travel
 * is more than five times the vertical travel. onTouchEvent then tracks lastX and, on ACTION_UP,
 * compares the total travel with a 70 dp threshold.
 */
package com.uc.vidchat.business.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.display.DensityUtils;
import com.uc.vidchat.R;

public final class TrackSlideLeftConstraintLayout extends ConstraintLayout
{
    public float downX;

    public float downY;

    public float lastX;

    public int slideLocked;

    /**
     * The 70 dp distance converted to pixels when the view is created.
     */
    public final int threshold = DensityUtils.dpToPx(70.0F);

    /**
     * Set on each ACTION_DOWN from whether the touch began on the side scroll bar, and cleared on
     * ACTION_UP in onTouchEvent.
     */
    public boolean ignore = true;

    public SlideLeftListener callback;

    public TrackSlideLeftConstraintLayout(Context context)
    {

        super(context);

    }

    public TrackSlideLeftConstraintLayout(Context context, AttributeSet attrs)
    {

        super(context, attrs);

    }

    public TrackSlideLeftConstraintLayout(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);

    }

    public TrackSlideLeftConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {

        super(context, attrs, defStyleAttr);

    }

    public final boolean handleSlide(MotionEvent event)
    {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                lastX = 0;
                slideLocked = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = 0;
                slideLocked = 0;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX() - downX;
                float y = event.getY() - downY;
                // Example: dx -60 with dy 10 locks (60 > 50), but dy 15 does not (60 > 75 fails);
                // once locked it stays so until the next DOWN or UP.
                if (slideLocked != 1 && -x > Math.abs(y) * 5) {
                    slideLocked = 1;
                }
                lastX = event.getX();
                float lastY = event.getY();
                break;
        }

        // Returning true from interception makes children receive a cancel and sends later events
        // to onTouchEvent.
        return slideLocked == 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        Log.d("SlideConstraintLayout", "onInterceptTouchEvent " + ev);

        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View touchedView = null;
                int touchX = (int) ev.getX();
                int touchY = (int) ev.getY();
                // Walks the children from last to first, so the child drawn on top wins where
                // children overlap.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (touchX >= child.getLeft() && touchX < child.getRight() && touchY >= child.getTop() && touchY < child.getBottom()) {
                        touchedView = child;
                        break;
                    }
                }
                ignore = touchedView != null && touchedView.getId() == R.id.side_scroll_bar;
            }

            return !ignore && handleSlide(ev);
        }
        catch (Exception e) {
            // Any exception while deciding leaves the event with the children.
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        Log.d("SlideConstraintLayout", "onTouchEvent " + ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                float distance = lastX - downX;
                // Example: downX 500 and lastX 300 give a distance of -200, which fires the
                // callback if 200 px is more than threshold.
                if (distance < 0 && Math.abs(distance) > threshold) {
                    Log.d("SlideConstraintLayout", "trigger slide to left event");
                    if (callback != null) {
                        callback.onSlideLeft();
                    }
                }
                ignore = false;
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                float lastY = ev.getY();
                break;
        }
        // Consumes every event it receives, so the gesture stays with this layout until it ends.
        return true;

    }

    public final SlideLeftListener getCallback()
    {

        return callback;
    }

    public final void setCallback(SlideLeftListener callback)
    {

        this.callback = callback;
    }

    public interface SlideLeftListener
    {

        void onSlideLeft();
    }
}
