/*
 * Dagger factory that builds a new ForumViewModel on every get(). It pulls each of the four
 * dependencies from its Provider at that moment, not in the constructor. Whether those
 * dependencies are shared between view models depends on each provider's own scoping.
 */
package app.forum.feed2;

import app.api.VideoApi;
import app.detail.VideoDetailRepository;
import app.feed.recommend.RecommendFeedRepository;
import app.forum.ui.ForumFeedRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ForumViewModelFactory implements Factory {
    public final Provider<VideoApi> videoApiProvider;
    public final Provider<RecommendFeedRepository> recommendRepositoryProvider;
    public final Provider<ForumFeedRepository> forumRepositoryProvider;
    public final Provider<VideoDetailRepository> detailRepositoryProvider;

    @Override
    public Object get() {
        // The argument order must match the ForumViewModel constructor: the API, then the
        // recommend, forum and detail repositories.
        return new ForumViewModel(this.videoApiProvider.get(), this.recommendRepositoryProvider.get(), this.forumRepositoryProvider.get(), this.detailRepositoryProvider.get());
    }

    public ForumViewModelFactory(Provider<VideoApi> videoApiProvider, Provider<RecommendFeedRepository> recommendRepositoryProvider, Provider<ForumFeedRepository> forumRepositoryProvider, Provider<VideoDetailRepository> detailRepositoryProvider) {
        super();
        this.videoApiProvider = videoApiProvider;
        this.recommendRepositoryProvider = recommendRepositoryProvider;
        this.forumRepositoryProvider = forumRepositoryProvider;
        this.detailRepositoryProvider = detailRepositoryProvider;
    }
}
