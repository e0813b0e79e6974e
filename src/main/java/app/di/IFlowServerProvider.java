/*
 * Supplies VideoApi through NetworkModule.provideIFlowServer on every get(), throwing with the
 * message below if the module returns null.
 */
package app.di;

import app.api.VideoApi;

public final class IFlowServerProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    @Override
    public Object get() {
        VideoApi api = module.provideIFlowServer();
        dagger.internal.Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    public IFlowServerProvider(NetworkModule module) {
        this.module = module;
    }
}
