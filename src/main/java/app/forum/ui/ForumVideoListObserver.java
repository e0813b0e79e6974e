/*
 * Appends each successfully loaded page of forum videos to the fragment's adapter and publishes
 * the new item count. Results with a status other than SUCCESS, or with no data, are ignored.
 */
package app.forum.ui;

import androidx.lifecycle.Observer;

import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.forum.adapter.ForumFeedListAdapter;
import app.forum.subject.ForumSubject;
import com.uc.vidchat.model.entity.VideoProduct;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ForumVideoListObserver<T> implements Observer {

    public final ForumFeedFragment fragment;

    @Override
    public void onChanged(Object newValue) {
        Resource resource = (Resource) newValue;
        if (resource.status == ResourceStatus.SUCCESS) {
            ForumSubject forumSubject = (ForumSubject) resource.data;
            if (forumSubject != null) {

                ForumFeedListAdapter adapter = fragment.getAdapter();

                long forumId = forumSubject.getForumId();
                List<VideoProduct> videoProductsJustLoaded = forumSubject.getListData();
                // A SUCCESS result that carries a null list throws.
                if (videoProductsJustLoaded == null) { Intrinsics.checkNotNullParameter(videoProductsJustLoaded, "newList"); throw null; }

                // only accept data for the forum currently shown
                if (adapter.lastPlayedId == forumId) {
                    adapter.products.addAll(videoProductsJustLoaded);
                    // This branch runs only when both the adapter and the new page were empty, so
                    // a full refresh is sent.
                    if (adapter.products.isEmpty()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // The size is read after addAll. With 10 rows already present and 5
                        // loaded, the arguments are 10 and 5.
                        int size = adapter.products.size();
                        int addedCount = videoProductsJustLoaded.size();
                        adapter.notifyItemRangeInserted(size - addedCount, addedCount);
                    }
                }
                // The count is published even when the forum id did not match and nothing was
                // added.
                fragment.getViewModel().getLikeCountLive().setValue(fragment.getAdapter().getItemCount());

            }
        }
    }

    public ForumVideoListObserver(ForumFeedFragment forumFeedFragment) {
        fragment = forumFeedFragment;
    }
}
