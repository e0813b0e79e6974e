package app.forum.feed2;

import app.feed.recommend.VideoFeedFragment;

import g.a.a_2;

/**
 * Same shape as FeedCallbacks, but typed to VideoFeedFragment; it adds no members.
 */
public interface FeedCallbackSource extends a_2<VideoFeedFragment> {

    interface FeedCallbackSourceListener extends a_2.a_3<VideoFeedFragment> {
    }

}
