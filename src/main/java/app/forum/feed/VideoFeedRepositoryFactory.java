package app.forum.feed;

import g.b.b_2;

import k.a.a_2;

import app.api.VideoApi;

/**
 * Builds a new repository on every get(), taking a VideoApi from the provider each time.
 */
public final class VideoFeedRepositoryFactory implements b_2<VideoFeedRepository> {
    private final a_2<VideoApi> videoApiProvider;

    public VideoFeedRepositoryFactory(a_2<VideoApi> videoApiProvider) {
        this.videoApiProvider = videoApiProvider;
    }

    @Override
    public VideoFeedRepository get() {
        return new VideoFeedRepository(videoApiProvider.get());
    }
}
