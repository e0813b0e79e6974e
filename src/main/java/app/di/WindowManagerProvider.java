package app.di;

import android.content.Context;
import android.view.WindowManager;

public final class WindowManagerProvider implements g.b.b_2
{
    public final SystemServiceProvider module;
    public final k.a.a_2<Context> contextProvider;

    /**
     * contextProvider is read on every get(), and getWindowManager runs again each time with that
     * context.
     */
    @Override
    public Object get() {
        WindowManager windowmanager = module.getWindowManager(contextProvider.get());
        f.s.a.a.a.l_2.c(windowmanager, "Cannot return null from a non-@Nullable @Provides method");
        return windowmanager;
    }

    public WindowManagerProvider(SystemServiceProvider systemserviceprovider, k.a.a_2<Context> provider) {
        module = systemserviceprovider;
        contextProvider = provider;
    }
}
