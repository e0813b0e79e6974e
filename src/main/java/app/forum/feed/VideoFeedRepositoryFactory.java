/*
 * A Dagger factory for VideoFeedRepository. Each get() call asks the provider for a VideoApi and
 * builds a new repository around it.
 */
package app.forum.feed;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.api.VideoApi;

public final class VideoFeedRepositoryFactory implements Factory<VideoFeedRepository> {
    private final Provider<VideoApi> videoApiProvider;

    public VideoFeedRepositoryFactory(Provider<VideoApi> videoApiProvider) {
        this.videoApiProvider = videoApiProvider;
    }

    @Override
    public VideoFeedRepository get() {
        return new VideoFeedRepository(videoApiProvider.get());
    }
}
