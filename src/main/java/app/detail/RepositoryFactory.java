/*
 * Dagger factory that builds a new VideoDetailRepository on every get call from five providers:
 * executors, the video, upload and LbsApi services, and a Gson parser. create is a static shortcut
 * for the constructor.
 */
package app.detail;

import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.core.base.AppExecutors;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<VideoDetailRepository> {
    public final Provider<UploadApi> uploadServer;
    public final Provider<AppExecutors> executors;
    public final Provider<LbsApi> lbsServer;
    public final Provider<VideoApi> videoApi;
    public final Provider<Gson> jsonParser;

    @Override
    public VideoDetailRepository get() {
        // The repository constructor takes its arguments as executors, video, upload, LbsApi and
        // then Gson. This order differs from the field order, so each provider must be matched by
        // role.
        return new VideoDetailRepository(executors.get(), videoApi.get(), uploadServer.get(), lbsServer.get(), jsonParser.get());
    }

    public RepositoryFactory(Provider<AppExecutors> executors, Provider<VideoApi> videoApi, Provider<UploadApi> uploadServer, Provider<LbsApi> lbsServer, Provider<Gson> jsonParser) {
        this.executors = executors;
        this.videoApi = videoApi;
        this.uploadServer = uploadServer;
        this.lbsServer = lbsServer;
        this.jsonParser = jsonParser;
    }

    public static RepositoryFactory create(Provider<AppExecutors> executors, Provider<VideoApi> videoApi, Provider<UploadApi> uploadServer, Provider<LbsApi> lbsServer, Provider<Gson> jsonParser) {
        return new RepositoryFactory(executors, videoApi, uploadServer, lbsServer, jsonParser);
    }
}
