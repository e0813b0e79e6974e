package app.di;

import app.api.VideoApi;

public final class IFlowServerProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    /**
     * Calls provideIFlowServer on every get(), so the host lookup repeats each time.
     */
    @Override
    public Object get() {
        VideoApi iflowserver = module.provideIFlowServer();
        dagger.internal.Preconditions.checkNotNull(iflowserver, "Cannot return null from a non-@Nullable @Provides method");
        return iflowserver;
    }

    public IFlowServerProvider(NetworkModule networkmodule) {
        module = networkmodule;
    }
}
