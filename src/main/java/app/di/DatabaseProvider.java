/*
 * Supplies the Room database by passing the VidchatApp from appProvider to
 * DatabaseModule.provideDatabase and refusing a null result.
 */
package app.di;

import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.db.VidchatDb;

public final class DatabaseProvider implements dagger.internal.Factory
{
    public final DatabaseModule module;
    public final javax.inject.Provider<VidchatApp> appProvider;

    @Override
    public Object get() {
        // Nothing is cached here, so each get() builds a new database through the module.
        VidchatDb database = module.provideDatabase(appProvider.get());
        dagger.internal.Preconditions.checkNotNull(database, "Cannot return null from a non-@Nullable @Provides method");
        return database;
    }

    public DatabaseProvider(DatabaseModule module, javax.inject.Provider<VidchatApp> appProvider) {
        this.module = module;
        this.appProvider = appProvider;
    }
}
