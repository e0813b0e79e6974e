/*
 * Each get() creates a new WebHomeActivitySubcomponentBuilder as an inner object bound to the held
 * VidchatComponent.
 */
package app.di;

public class MainActivityBuilderProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new WebHomeActivitySubcomponentBuilder(null);
    }

    public MainActivityBuilderProvider(VidchatComponent component) {
        this.component = component;
    }
}
