/*
 * Binds AndroidInjector to VideoFeedFragment and nests the matching AndroidInjector.Factory
 * interface.
 */
package app.forum.feed2;

import app.feed.recommend.VideoFeedFragment;

import g.a.AndroidInjector;

public interface FeedCallbackSource extends AndroidInjector<VideoFeedFragment> {

    interface FeedCallbackSourceListener extends AndroidInjector.Factory<VideoFeedFragment> {
    }

}
