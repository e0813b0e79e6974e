/*
 * Fetches another page through the activity's view model when the endless-scroll base class
 * reports that the end of the list is near, unless a load is already running.
 */
package app.forum.feed;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.uc.vidchat.business.forum.ForumVideoFeedActivity;

import app.widget.EndlessScrollListener;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

public class LoadMoreScrollListener extends EndlessScrollListener {
    private final ForumVideoFeedActivity activity;

    public LoadMoreScrollListener(ForumVideoFeedActivity activity, int resetPoint, LinearLayoutManager layoutManager) {
        super(resetPoint, layoutManager);
        this.activity = activity;
    }

    @Override
    public boolean isLoading() {
      // A null value counts as not loading, so a scroll that happens before any value is published
      // can still start a fetch.
      Resource resource = (Resource) activity.viewModel.getVideoProducts().getValue();
      return resource != null && resource.status == ResourceStatus.LOADING;
    }

    @Override
    public void onLoadMore() {
        activity.viewModel.refresh("21");
    }
}
