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
    public final Provider<UploadApi> uploadServer;
    public final Provider<AppExecutors> executors;
    public final Provider<LbsApi> lbsServer;
    public final Provider<VideoApi> iFlowServer;
    public final Provider<Gson> jsonParser;

    @Override
    public VideoDetailRepository get() {
        // Argument order must match the VideoDetailRepository constructor: executors, VideoApi,
        // UploadApi, LbsApi, Gson.
        return new VideoDetailRepository(executors.get(), iFlowServer.get(), uploadServer.get(), lbsServer.get(), jsonParser.get());
    }

    /**
     * Parameters are assigned by position, so reordering them changes which provider feeds which
     * field.
     */
    public RepositoryFactory(Provider<AppExecutors> executors, Provider<VideoApi> iFlowServer, Provider<UploadApi> uploadServer, Provider<LbsApi> lbsServer, Provider<Gson> jsonParser) {
        this.executors = executors;
        this.iFlowServer = iFlowServer;
        this.uploadServer = uploadServer;
        this.lbsServer = lbsServer;
        this.jsonParser = jsonParser;
    }

    public static RepositoryFactory create(Provider<AppExecutors> executors, Provider<VideoApi> iFlowServer, Provider<UploadApi> uploadServer, Provider<LbsApi> lbsServer, Provider<Gson> jsonParser) {
        return new RepositoryFactory(executors, iFlowServer, uploadServer, lbsServer, jsonParser);
    }
}
