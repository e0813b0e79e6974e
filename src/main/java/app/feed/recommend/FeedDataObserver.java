/*
 * Watches the feed resource and, on a successful page with non-null data, appends the items to the
 * adapter's product list. It then tells the adapter which rows changed and publishes the new item
 * count to the view model's share-count LiveData. Loading or error states, and null data, change
 * nothing.
 */
package app.feed.recommend;

import androidx.lifecycle.Observer;

import app.forum.adapter.VideoFeedAdapter;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

import java.util.List;

public final class FeedDataObserver<T> implements Observer {
    @Override
    public void onChanged(Object o) {
        Resource result = (Resource) o;
        if (result.status == ResourceStatus.SUCCESS) {
            List data = (List) result.data;
            if (data != null) {
                VideoFeedAdapter adapter = fragment.getAdapter();
                List list = adapter.products;
                list.addAll(data);
                // This check runs after addAll, so the branch is taken only when the list is still
                // empty, which means the page added no items.
                if (adapter.products.isEmpty()) {
                    adapter.notifyDataSetChanged();
                } else {
                    // The new items start where the list ended before they were added
                    int adapterPosition = adapter.products.size() - data.size();
                    // Example: with 10 items before and 5 added, the size is 15, so the range
                    // starts at 15 - 5 = 10 and covers 5 rows.
                    int itemCount = data.size();
                    adapter.notifyItemRangeInserted(adapterPosition, itemCount);
                }
                fragment.getViewModel().getShareCountLive()
                        .setValue(fragment.getAdapter().getItemCount());
            }
        }
    }

    public FeedDataObserver(VideoFeedFragment fragment) {
        this.fragment = fragment;
    }

    public final VideoFeedFragment fragment;
}
