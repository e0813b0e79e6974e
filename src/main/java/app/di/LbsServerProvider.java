/*
 * Supplies LbsApi through NetworkModule.provideLbsServer on every get(), throwing with the message
 * below if the module returns null.
 */
package app.di;

import app.api.LbsApi;

public final class LbsServerProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    @Override
    public Object get() {
        LbsApi api = module.provideLbsServer();
        dagger.internal.Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    public LbsServerProvider(NetworkModule module) {
        this.module = module;
    }
}
