package app.di;

import app.api.UploadApi;

public final class UploadServerProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    /**
     * Calls provideUploadServer on every get(), so the host lookup repeats each time.
     */
    @Override
    public Object get() {
        UploadApi uploadserver = module.provideUploadServer();
        dagger.internal.Preconditions.checkNotNull(uploadserver, "Cannot return null from a non-@Nullable @Provides method");
        return uploadserver;
    }

    public UploadServerProvider(NetworkModule networkmodule) {
        module = networkmodule;
    }
}
