package app.di;

public class MainActivityBuilderProvider implements k.a.a_2
{
    public final VidchatComponent component;

    /**
     * Each call makes a new WebHomeActivitySubcomponentBuilder bound to component.
     */
    @Override
    public Object get() {
        return component.new WebHomeActivitySubcomponentBuilder(null);
    }

    public MainActivityBuilderProvider(VidchatComponent appinjector) {
        component = appinjector;
    }
}
