/*
 * Click handler holding a UserProfileBaseBinding as owner and a ForumFeedFragment as payload.
 * Selector 0 sets the message button's state to 1 and selector 1 sets the follow button's state to
 * 1. Either branch then asks the binding's view model, when one is set, to update the forum with
 * the fragment's current entity. Other selectors throw.
 */
package unnamed;

import android.view.View;

import app.forum.feed2.ForumViewModel;
import app.forum.ui.ForumFeedFragment;
import app.ui.binding.UserProfileBaseBinding;

public final class ItemClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;
    public final Object payload;

    public ItemClickListener(int selector, final Object owner, final Object payload) {
        this.selector = selector;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            ((UserProfileBaseBinding) owner).followButton.setState(1);
            ForumViewModel forumViewModel = ((UserProfileBaseBinding) owner).viewModel;
            // The view model can be absent, in which case the button state still changes but no
            // update is sent.
            if (forumViewModel != null) {
                forumViewModel.updateForum(((ForumFeedFragment) payload).getCurrentEntity());
            }
        } else {
            ((UserProfileBaseBinding) owner).messageButton.setState(1);
            ForumViewModel forumViewModel = ((UserProfileBaseBinding) owner).viewModel;
            if (forumViewModel != null) {
                forumViewModel.updateForum(((ForumFeedFragment) payload).getCurrentEntity());
            }
        }
    }
}
