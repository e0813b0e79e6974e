package app.detail;

import app.api.VideoApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailViewModelFactory implements Factory<DetailViewModel> {
    public final Provider<VideoApi> iFlowServer;
    public final Provider<VideoDetailRepository> repository;

    @Override
    public DetailViewModel get() {
        // A new view model comes from each get(), with the repository taken from its provider.
        return new DetailViewModel(iFlowServer.get(), repository.get());
    }

    public DetailViewModelFactory(Provider<VideoApi> iFlowServer, Provider<VideoDetailRepository> repository) {
        this.iFlowServer = iFlowServer;
        this.repository = repository;
    }
}
