/*
 * Supplies an AudioManager by passing the Context from contextProvider to
 * SystemServiceProvider.getAudioManager, and refuses a null result.
 */
package app.di;

import android.content.Context;
import android.media.AudioManager;

public final class AudioManagerProvider implements dagger.internal.Factory
{
    public final SystemServiceProvider module;
    public final javax.inject.Provider<Context> contextProvider;

    @Override
    public Object get() {
        AudioManager audioManager = module.getAudioManager(contextProvider.get());
        // A null from the module becomes an exception with this message; the factory caches
        // nothing, so every get() asks the module again.
        dagger.internal.Preconditions.checkNotNull(audioManager, "Cannot return null from a non-@Nullable @Provides method");
        return audioManager;
    }

    public AudioManagerProvider(SystemServiceProvider module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }
}
