package app.di;

import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.db.VidchatDb;

public final class DatabaseProvider implements g.b.b_2
{
    public final DatabaseModule module;
    public final k.a.a_2<VidchatApp> appProvider;

    /**
     * Each get() reads appProvider and builds a new database, because provideDatabase never reuses
     * one.
     */
    @Override
    public Object get() {
        VidchatDb vidchatdb = module.provideDatabase(appProvider.get());
        f.s.a.a.a.l_2.c(vidchatdb, "Cannot return null from a non-@Nullable @Provides method");
        return vidchatdb;
    }

    public DatabaseProvider(DatabaseModule databasemodule, k.a.a_2<VidchatApp> provider) {
        module = databasemodule;
        appProvider = provider;
    }
}
