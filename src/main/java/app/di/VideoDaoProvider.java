package app.di;

import app.data.VideoProductSource;
import com.uc.vidchat.model.db.VidchatDb;

public final class VideoDaoProvider implements g.b.b_2
{
    public final DatabaseModule module;
    public final k.a.a_2<VidchatDb> dbProvider;

    /**
     * Each get() reads dbProvider first; the source comes from getProductDao on whatever database
     * that returns.
     */
    @Override
    public Object get() {
        VideoProductSource videoproductsource = module.provideVideoDao(dbProvider.get());
        f.s.a.a.a.l_2.c(videoproductsource, "Cannot return null from a non-@Nullable @Provides method");
        return videoproductsource;
    }

    public VideoDaoProvider(DatabaseModule databasemodule, k.a.a_2<VidchatDb> provider) {
        module = databasemodule;
        dbProvider = provider;
    }
}
