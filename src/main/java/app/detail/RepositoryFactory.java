package app.detail;

import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.core.base.AppExecutors;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory; every get() builds a fresh repository and nothing is cached.
 */
public final class RepositoryFactory implements Factory<VideoDetailRepository> {
    public final Provider<UploadApi> commentService;
    public final Provider<AppExecutors> detailDataSource;
    public final Provider<LbsApi> downloadService;
    public final Provider<VideoApi> iFlowServer;
    public final Provider<Gson> jsonParser;

    @Override
    public VideoDetailRepository get() {
        // Argument order must match the VideoDetailRepository constructor: executors, VideoApi,
        // UploadApi, LbsApi, Gson.
        return new VideoDetailRepository(detailDataSource.get(), iFlowServer.get(), commentService.get(), downloadService.get(), jsonParser.get());
    }

    /**
     * Parameters are assigned by position, so reordering them changes which provider feeds which
     * field.
     */
    public RepositoryFactory(Provider<AppExecutors> provider, Provider<VideoApi> provider2, Provider<UploadApi> provider3, Provider<LbsApi> provider4, Provider<Gson> provider5) {
        detailDataSource = provider;
        iFlowServer = provider2;
        commentService = provider3;
        downloadService = provider4;
        jsonParser = provider5;
    }

    public static RepositoryFactory create(Provider<AppExecutors> provider, Provider<VideoApi> provider2, Provider<UploadApi> provider3, Provider<LbsApi> provider4, Provider<Gson> provider5) {
        return new RepositoryFactory(provider, provider2, provider3, provider4, provider5);
    }
}
