/*
 * Supplies a WindowManager by passing the Context from contextProvider to
 * SystemServiceProvider.getWindowManager, and refuses a null result.
 */
package app.di;

import android.content.Context;
import android.view.WindowManager;

public final class WindowManagerProvider implements dagger.internal.Factory
{
    public final SystemServiceProvider module;
    public final javax.inject.Provider<Context> contextProvider;

    @Override
    public Object get() {
        WindowManager windowManager = module.getWindowManager(contextProvider.get());
        // A null from the module becomes an exception with this message; nothing is cached, so
        // every get() asks the module again.
        dagger.internal.Preconditions.checkNotNull(windowManager, "Cannot return null from a non-@Nullable @Provides method");
        return windowManager;
    }

    public WindowManagerProvider(SystemServiceProvider module, javax.inject.Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }
}
