/*
 * Links endless scrolling to the forum view model. It reports loading while the forum result is in
 * the LOADING state. When more items are requested, it calls joinSelectedForum only while the
 * fragment is resumed.
 */
package app.forum.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.forum.feed2.ForumViewModel;
import app.ui.binding.UserProfileBaseBinding;
import app.widget.EndlessScrollListener;
import kotlin.jvm.internal.Intrinsics;

public final class ForumLoadMoreListener extends EndlessScrollListener {

    public final ForumFeedFragment fragment;
    public final UserProfileBaseBinding binding;

    @Override
    public boolean isLoading() {
        // The binding must carry a view model, and without one this throws. A missing result or
        // any status other than LOADING counts as not loading.
        ForumViewModel viewModel = binding.viewModel;
        if (viewModel != null) {
            Resource value = (Resource) viewModel.getForumResult().getValue();
            if ((value != null ? value.status : null) == ResourceStatus.LOADING) {
                return true;
            }
            return false;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onLoadMore() {
        if (fragment.isResumed()) {
            fragment.joinSelectedForum();
        }

    }

    /**
     * The RecyclerView argument is not kept; threshold and the layout manager go to
     * EndlessScrollListener.
     */
    public ForumLoadMoreListener(RecyclerView recyclerView, int threshold, LinearLayoutManager linearLayoutManager,
            UserProfileBaseBinding userProfileBaseBinding, ForumFeedFragment forumFeedFragment) {
        super(threshold, linearLayoutManager);
        this.binding = userProfileBaseBinding;
        this.fragment = forumFeedFragment;
    }
}
