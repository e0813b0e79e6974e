/*
 * Builds a new AudioCommentRepository on every get call from the two injected providers, following
 * the Dagger Factory shape with a static create method.
 */
package app.comment.feed;

import app.core.base.AppExecutors;
import app.api.VideoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioCommentRepositoryFactory implements Factory {
    public final Provider<AppExecutors> appExecutorsProvider;
    public final Provider<VideoApi> commentApiProvider;

    public AudioCommentRepositoryFactory(
            Provider<AppExecutors> appExecutorsProvider, Provider<VideoApi> commentApiProvider) {
        this.appExecutorsProvider = appExecutorsProvider;
        this.commentApiProvider = commentApiProvider;
    }

    @Override
    public Object get() {
        // There is no caching here: two get calls return two repositories, each with its own
        // LiveData.
        return new AudioCommentRepository(appExecutorsProvider.get(), commentApiProvider.get());
    }

    public static AudioCommentRepositoryFactory create(
            Provider<AppExecutors> appExecutorsProvider, Provider<VideoApi> commentApiProvider) {
        return new AudioCommentRepositoryFactory(appExecutorsProvider, commentApiProvider);
    }

}
