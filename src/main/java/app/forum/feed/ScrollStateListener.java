/*
 * Hands playback selection to the activity each time the feed comes to rest after scrolling.
 */
package app.forum.feed;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.business.forum.ForumVideoFeedActivity;

public class ScrollStateListener extends RecyclerView.OnScrollListener {
    private final ForumVideoFeedActivity activity;

    public ScrollStateListener(ForumVideoFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


        // Playback is chosen only after scrolling stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // canScrollVertically(1) is false once the list is at its bottom, so canDown is true
            // only when the list cannot move further down.
            boolean canDown = !recyclerView.canScrollVertically(1);



            activity.scrollToPlay(canDown);
        }
    }
}
