/*
 * Supplies UploadApi through NetworkModule.provideUploadServer on every get(), throwing with the
 * message below if the module returns null.
 */
package app.di;

import app.api.UploadApi;

public final class UploadServerProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    @Override
    public Object get() {
        UploadApi api = module.provideUploadServer();
        dagger.internal.Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    public UploadServerProvider(NetworkModule module) {
        this.module = module;
    }
}
