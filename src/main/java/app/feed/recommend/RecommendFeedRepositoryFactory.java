/*
 * Dagger factory that builds a new repository on each get call, taking the API client from its
 * provider at that moment rather than when the factory is built.
 */
package app.feed.recommend;

import app.api.VideoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecommendFeedRepositoryFactory implements Factory {
    @Override
    public Object get()  {
        VideoApi server = this.serverProvider.get();
        return new RecommendFeedRepository(server);
    }

    public RecommendFeedRepositoryFactory(Provider<VideoApi> serverProvider) {
        this.serverProvider = serverProvider;
    }

    public final Provider<VideoApi> serverProvider;
}
