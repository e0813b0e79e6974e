/*
 * Creates a fresh AudioCommentViewModel from the injected repository provider on each get call,
 * with a static create helper that just wraps the constructor.
 */
package app.comment.feed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioCommentViewModelFactory implements Factory {
    public final Provider<AudioCommentRepository> repositoryProvider;

    public AudioCommentViewModelFactory(Provider<AudioCommentRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return new AudioCommentViewModel(repositoryProvider.get());
    }

    public static AudioCommentViewModelFactory create(Provider<AudioCommentRepository> repositoryProvider) {
        return new AudioCommentViewModelFactory(repositoryProvider);
    }

}
