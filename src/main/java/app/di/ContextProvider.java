/*
 * Supplies a Context by handing the VidchatApp from appProvider to
 * SystemServiceProvider.getAppContext. get() delegates to the static provideContext, which callers
 * holding a module and app can also use without a factory.
 */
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

    public ContextProvider(SystemServiceProvider module, javax.inject.Provider<VidchatApp> appProvider) {
        this.module = module;
        this.appProvider = appProvider;
    }

    /**
     * Throws with the message below if the module returns null, so callers never receive a null
     * Context.
     */
    public static Context provideContext(SystemServiceProvider module, VidchatApp app) {
        Context context = module.getAppContext(app);
        dagger.internal.Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
