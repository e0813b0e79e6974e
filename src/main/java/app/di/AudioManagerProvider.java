package app.di;

import android.content.Context;
import android.media.AudioManager;

public final class AudioManagerProvider implements dagger.internal.Factory
{
    public final SystemServiceProvider module;
    public final javax.inject.Provider<Context> contextProvider;

    /**
     * contextProvider is read on every get(), and getAudioManager runs again each time with that
     * context.
     */
    @Override
    public Object get() {
        AudioManager audiomanager = module.getAudioManager(contextProvider.get());
        dagger.internal.Preconditions.checkNotNull(audiomanager, "Cannot return null from a non-@Nullable @Provides method");
        return audiomanager;
    }

    public AudioManagerProvider(SystemServiceProvider systemserviceprovider, javax.inject.Provider<Context> provider) {
        module = systemserviceprovider;
        contextProvider = provider;
    }
}
