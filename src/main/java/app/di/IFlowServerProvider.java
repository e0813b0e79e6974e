package app.di;

import app.api.IFlowServer;

public final class IFlowServerProvider implements g.b.b_2
{
    public final NetworkModule module;

    /**
     * Calls provideIFlowServer on every get(), so the host lookup repeats each time.
     */
    @Override
    public Object get() {
        IFlowServer iflowserver = module.provideIFlowServer();
        f.s.a.a.a.l_2.c(iflowserver, "Cannot return null from a non-@Nullable @Provides method");
        return iflowserver;
    }

    public IFlowServerProvider(NetworkModule networkmodule) {
        module = networkmodule;
    }
}
