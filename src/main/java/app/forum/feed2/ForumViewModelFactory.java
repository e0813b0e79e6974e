package app.forum.feed2;

import app.api.VideoApi;
import app.detail.VideoDetailRepository;
import app.feed.recommend.RecommendFeedRepository;
import app.forum.ui.ForumFeedRepository;

import g.b.b_2;
import k.a.a_2;

/**
 * Builds a new ForumViewModel on every get, taking each dependency from its provider at that
 * moment. Nothing is cached.
 */
public final class ForumViewModelFactory implements b_2 {
    public final a_2<VideoApi> iFlowServerProvider;
    public final a_2<RecommendFeedRepository> recommendRepositoryProvider;
    public final a_2<ForumFeedRepository> forumRepositoryProvider;
    public final a_2<VideoDetailRepository> detailRepositoryProvider;

    @Override
    public Object get() {
        // Argument order must match the constructor: server, recommend repository, forum
        // repository, then detail repository.
        return new ForumViewModel((VideoApi)((a_2)this.iFlowServerProvider).get(), (RecommendFeedRepository)((a_2)this.recommendRepositoryProvider).get(), (ForumFeedRepository)((a_2)this.forumRepositoryProvider).get(), (VideoDetailRepository)((a_2)this.detailRepositoryProvider).get());
    }

    public ForumViewModelFactory(a_2<VideoApi> iFlowServerProvider, a_2<RecommendFeedRepository> recommendRepositoryProvider, a_2<ForumFeedRepository> forumRepositoryProvider, a_2<VideoDetailRepository> detailRepositoryProvider) {
        super();
        this.iFlowServerProvider = iFlowServerProvider;
        this.recommendRepositoryProvider = recommendRepositoryProvider;
        this.forumRepositoryProvider = forumRepositoryProvider;
        this.detailRepositoryProvider = detailRepositoryProvider;
    }
}
