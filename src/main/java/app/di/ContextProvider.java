package app.di;

import android.content.Context;

import com.uc.vidchat.VidchatApp;

public final class ContextProvider implements g.b.b_2
{
    public final SystemServiceProvider module;
    public final k.a.a_2<VidchatApp> appProvider;

    @Override
    public Object get() {
        return provideContext(module, appProvider.get());
    }

    public ContextProvider(SystemServiceProvider systemserviceprovider, k.a.a_2<VidchatApp> provider) {
        module = systemserviceprovider;
        appProvider = provider;
    }

    /**
     * Static, so callers can get the context without building a ContextProvider; get() delegates
     * here with appProvider's current value.
     */
    public static Context provideContext(SystemServiceProvider systemserviceprovider, VidchatApp vidchatapp) {
        Context context = systemserviceprovider.getAppContext(vidchatapp);
        f.s.a.a.a.l_2.c(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
