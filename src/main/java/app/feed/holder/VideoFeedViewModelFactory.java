/*
 * Dagger factory that builds a new VideoFeedViewModel on each get call, passing the video API and
 * repository providers in constructor order.
 */
package app.feed.holder;

import app.api.VideoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoFeedViewModelFactory implements Factory {
  public final Provider<VideoApi> videoApiProvider;

  public final Provider<VideoFeedRepository> repositoryProvider;

  public VideoFeedViewModelFactory(Provider<VideoApi> videoApiProvider, Provider<VideoFeedRepository> repositoryProvider) {
    this.videoApiProvider = videoApiProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Object get() {
    return new VideoFeedViewModel(videoApiProvider.get(), repositoryProvider.get());
  }
}
