/*
 * Each get() creates a new MainActivitySubcomponentBuilder bound to the held VidchatComponent.
 */
package app.di;

public class MainActivityProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new MainActivitySubcomponentBuilder(null);
    }

    public MainActivityProvider(VidchatComponent component) {
        this.component = component;
    }
}
