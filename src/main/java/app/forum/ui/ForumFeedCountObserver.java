/*
 * Calls joinSelectedForum when the observed count becomes exactly 1 while the adapter still holds
 * no rows; a null count or any other value does nothing.
 */
package app.forum.ui;

import androidx.lifecycle.Observer;

public final class ForumFeedCountObserver<T> implements Observer {

    public final ForumFeedFragment fragment;


    @Override
    public void onChanged(Object obj) {
        Integer count = (Integer) obj;
        if (count != null && count.intValue() == 1
                && fragment.getAdapter().getItemCount()
                < 1) {
            this.fragment.joinSelectedForum();
        }
    }

    public ForumFeedCountObserver(ForumFeedFragment forumFeedFragment) {
        this.fragment = forumFeedFragment;
    }
}
