/*
 * Dagger factory that builds a new ForumFeedRepository on every get, taking the VideoApi from the
 * provider at that moment, so each call yields its own result LiveData and request record.
 */
package app.forum.ui;

import app.api.VideoApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ForumFeedRepositoryFactory implements Factory<ForumFeedRepository> {
    public final Provider<VideoApi> serverProvider;

    @Override
    public ForumFeedRepository get() {
        return new ForumFeedRepository(this.serverProvider.get());
    }

    public ForumFeedRepositoryFactory(Provider<VideoApi> serverProvider) {
        this.serverProvider = serverProvider;
    }
}
