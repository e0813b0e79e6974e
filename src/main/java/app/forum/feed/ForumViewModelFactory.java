/*
 * Dagger factory that builds a new ForumViewModel on every get call from the current values of its
 * two providers.
 */
package app.forum.feed;

import app.api.VideoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForumViewModelFactory implements Factory {
    public final Provider<VideoApi> videoApiProvider;
    public final Provider<VideoFeedRepository> repositoryProvider;

    public ForumViewModelFactory(Provider<VideoApi> videoApiProvider, Provider<VideoFeedRepository> repositoryProvider) {
        this.videoApiProvider = videoApiProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        // No instance is cached, so each call also asks both providers again.
        return new ForumViewModel(this.videoApiProvider.get(), this.repositoryProvider.get());
    }
}
