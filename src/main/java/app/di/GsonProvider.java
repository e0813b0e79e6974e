package app.di;

public final class GsonProvider implements g.b.b_2
{
    public final NetworkModule module;

    /**
     * Yields a new instance on each get(), because provideGson constructs one every time.
     */
    @Override
    public Object get() {
        f.g.d.p_2 gson = module.provideGson();
        f.s.a.a.a.l_2.c(gson, "Cannot return null from a non-@Nullable @Provides method");
        return gson;
    }

    public GsonProvider(NetworkModule networkmodule) {
        module = networkmodule;
    }
}
