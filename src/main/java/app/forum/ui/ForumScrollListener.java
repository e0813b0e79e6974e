/*
 * ScrollTargetFinder set up for the forum feed, holding a reference to the fragment.
 */
package app.forum.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.UserProfileBaseBinding;
import app.widget.ScrollTargetFinder;

public final class ForumScrollListener extends ScrollTargetFinder {

    public final ForumFeedFragment fragment;

    /**
     * Only targetOffset and the layout manager reach the superclass; the RecyclerView and binding
     * arguments are not stored.
     */
    public ForumScrollListener(RecyclerView recyclerView, int targetOffset, LinearLayoutManager linearLayoutManager,
            UserProfileBaseBinding userProfileBaseBinding, ForumFeedFragment forumFeedFragment) {
        super(targetOffset, linearLayoutManager);
        this.fragment = forumFeedFragment;
    }
}
