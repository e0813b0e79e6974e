package app.forum.feed2;

import app.forum.ui.ForumFeedFragment;

import g.a.AndroidInjector;

/**
 * Fixes the AndroidInjector type argument to ForumFeedFragment and declares no members of its own.
 */
public interface FeedCallbacks extends AndroidInjector<ForumFeedFragment> {

    interface FeedCallbacksListener extends AndroidInjector.Factory<ForumFeedFragment> {
    }

}
