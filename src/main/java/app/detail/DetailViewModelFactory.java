/*
 * Dagger factory that builds a new DetailViewModel on each get call. It takes a video API and a
 * repository from the providers each time, so whether these are shared depends on the providers.
 */
package app.detail;

import app.api.VideoApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailViewModelFactory implements Factory<DetailViewModel> {
    public final Provider<VideoApi> videoApi;
    public final Provider<VideoDetailRepository> repository;

    @Override
    public DetailViewModel get() {
        return new DetailViewModel(videoApi.get(), repository.get());
    }

    public DetailViewModelFactory(Provider<VideoApi> videoApi, Provider<VideoDetailRepository> repository) {
        this.videoApi = videoApi;
        this.repository = repository;
    }
}
