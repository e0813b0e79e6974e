package app.di;

import android.content.Context;

import com.uc.vidchat.VidchatApp;

public final class ContextProvider implements dagger.internal.Factory
{
    public final SystemServiceProvider module;
    public final javax.inject.Provider<VidchatApp> appProvider;

    @Override
    public Object get() {
        return provideContext(module, appProvider.get());
    }

    public ContextProvider(SystemServiceProvider systemserviceprovider, javax.inject.Provider<VidchatApp> provider) {
        module = systemserviceprovider;
        appProvider = provider;
    }

    /**
     * Static, so callers can get the context without building a ContextProvider; get() delegates
     * here with appProvider's current value.
     */
    public static Context provideContext(SystemServiceProvider systemserviceprovider, VidchatApp vidchatapp) {
        Context context = systemserviceprovider.getAppContext(vidchatapp);
        dagger.internal.Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
