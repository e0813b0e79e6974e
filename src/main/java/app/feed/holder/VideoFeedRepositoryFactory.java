/*
 * Dagger factory that builds a VideoFeedRepository from seven providers, one for each constructor
 * argument in the same order. Each call to get fetches every dependency from its provider and
 * constructs a new repository; the factory itself keeps no instance.
 */
package app.feed.holder;

import com.uc.vidchat.model.db.VidchatDb;

import app.core.base.AppExecutors;
import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.data.VideoProductSource;

import dagger.internal.Factory;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class VideoFeedRepositoryFactory implements Factory {
  public final Provider<AppExecutors> schedulerProvider;

  public final Provider<VidchatDb> dbProvider;

  public final Provider<VideoProductSource> localSourceProvider;

  public final Provider<VideoApi> videoApiProvider;

  public final Provider<UploadApi> audioUploadProvider;

  public final Provider<LbsApi> lbsApiProvider;

  public final Provider<Gson> gsonProvider;

  public VideoFeedRepositoryFactory(
      Provider<AppExecutors> schedulerProvider,
      Provider<VidchatDb> dbProvider,
      Provider<VideoProductSource> localSourceProvider,
      Provider<VideoApi> videoApiProvider,
      Provider<UploadApi> audioUploadProvider,
      Provider<LbsApi> lbsApiProvider,
      Provider<Gson> gsonProvider) {
    this.schedulerProvider = schedulerProvider;
    this.dbProvider = dbProvider;
    this.localSourceProvider = localSourceProvider;
    this.videoApiProvider = videoApiProvider;
    this.audioUploadProvider = audioUploadProvider;
    this.lbsApiProvider = lbsApiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Object get() {
    // The provider order must match the constructor's parameter order, since several parameters
    // are API types and are matched by position.
    return new VideoFeedRepository(
        schedulerProvider.get(),
        dbProvider.get(),
        localSourceProvider.get(),
        videoApiProvider.get(),
        audioUploadProvider.get(),
        lbsApiProvider.get(),
        gsonProvider.get());
  }
}
