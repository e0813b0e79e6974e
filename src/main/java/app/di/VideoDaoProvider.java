/*
 * Supplies the VideoProductSource by taking a VidchatDb from dbProvider and passing it to
 * DatabaseModule.provideVideoDao.
 */
package app.di;

import app.data.VideoProductSource;
import com.uc.vidchat.model.db.VidchatDb;

public final class VideoDaoProvider implements dagger.internal.Factory
{
    public final DatabaseModule module;
    public final javax.inject.Provider<VidchatDb> dbProvider;

    @Override
    public Object get() {
        // The database comes from dbProvider on every call, so how many databases exist depends on
        // that provider; a null source throws here.
        VideoProductSource source = module.provideVideoDao(dbProvider.get());
        dagger.internal.Preconditions.checkNotNull(source, "Cannot return null from a non-@Nullable @Provides method");
        return source;
    }

    public VideoDaoProvider(DatabaseModule module, javax.inject.Provider<VidchatDb> dbProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
    }
}
