package app.di;

import app.api.LbsServer;

public final class LbsServerProvider implements g.b.b_2
{
    public final NetworkModule module;

    /**
     * Calls provideLbsServer on every get(), so the host lookup repeats each time.
     */
    @Override
    public Object get() {
        LbsServer lbsserver = module.provideLbsServer();
        f.s.a.a.a.l_2.c(lbsserver, "Cannot return null from a non-@Nullable @Provides method");
        return lbsserver;
    }

    public LbsServerProvider(NetworkModule networkmodule) {
        module = networkmodule;
    }
}
