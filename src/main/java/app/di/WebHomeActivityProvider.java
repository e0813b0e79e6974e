/*
 * Each get() creates a new LaunchActivitySubcomponentBuilder bound to the held VidchatComponent.
 */
package app.di;

public class WebHomeActivityProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new LaunchActivitySubcomponentBuilder(null);
    }

    public WebHomeActivityProvider(VidchatComponent component) {
        this.component = component;
    }
}
