/*
 * Supplies Gson through NetworkModule.provideGson and throws if it is null; that method constructs
 * one, so each get() yields a new instance.
 */
package app.di;

public final class GsonProvider implements dagger.internal.Factory
{
    public final NetworkModule module;

    @Override
    public Object get() {
        com.google.gson.Gson gson = module.provideGson();
        dagger.internal.Preconditions.checkNotNull(gson, "Cannot return null from a non-@Nullable @Provides method");
        return gson;
    }

    public GsonProvider(NetworkModule module) {
        this.module = module;
    }
}
