package app.di;

import app.data.VideoProductSource;
import com.uc.vidchat.model.db.VidchatDb;

public final class VideoDaoProvider implements dagger.internal.Factory
{
    public final DatabaseModule module;
    public final javax.inject.Provider<VidchatDb> dbProvider;

    /**
     * Each get() reads dbProvider first; the source comes from getProductDao on whatever database
     * that returns.
     */
    @Override
    public Object get() {
        VideoProductSource videoproductsource = module.provideVideoDao(dbProvider.get());
        dagger.internal.Preconditions.checkNotNull(videoproductsource, "Cannot return null from a non-@Nullable @Provides method");
        return videoproductsource;
    }

    public VideoDaoProvider(DatabaseModule databasemodule, javax.inject.Provider<VidchatDb> provider) {
        module = databasemodule;
        dbProvider = provider;
    }
}
