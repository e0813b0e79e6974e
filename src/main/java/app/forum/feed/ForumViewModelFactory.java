package app.forum.feed;

import app.api.VideoApi;

import g.b.b_2;

import k.a.a_2;

/**
 * Each get() constructs a new ForumViewModel from the providers' current values, so each call
 * starts its own account subscription.
 */
public final class ForumViewModelFactory implements b_2 {
    public final a_2<VideoApi> iFlowServerProvider;
    public final a_2<VideoFeedRepository> repositoryProvider;

    public ForumViewModelFactory(a_2<VideoApi> iFlowServerProvider, a_2<VideoFeedRepository> repositoryProvider) {
        this.iFlowServerProvider = iFlowServerProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return new ForumViewModel(this.iFlowServerProvider.get(), this.repositoryProvider.get());
    }
}
