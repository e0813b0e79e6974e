package app.forum.feed2;

import app.forum.ui.ForumFeedFragment;

import g.a.a_2;

/**
 * Fixes the a_2 type argument to ForumFeedFragment and declares no members of its own.
 */
public interface FeedCallbacks extends a_2<ForumFeedFragment> {

    interface FeedCallbacksListener extends a_2.a_3<ForumFeedFragment> {
    }

}
