package app.di;

import android.content.Context;
import android.media.AudioManager;

public final class AudioManagerProvider implements g.b.b_2
{
    public final SystemServiceProvider module;
    public final k.a.a_2<Context> contextProvider;

    /**
     * contextProvider is read on every get(), and getAudioManager runs again each time with that
     * context.
     */
    @Override
    public Object get() {
        AudioManager audiomanager = module.getAudioManager(contextProvider.get());
        f.s.a.a.a.l_2.c(audiomanager, "Cannot return null from a non-@Nullable @Provides method");
        return audiomanager;
    }

    public AudioManagerProvider(SystemServiceProvider systemserviceprovider, k.a.a_2<Context> provider) {
        module = systemserviceprovider;
        contextProvider = provider;
    }
}
