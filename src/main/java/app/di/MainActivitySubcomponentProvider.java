/*
 * Each get() creates a new ForumVideoFeedActivitySubcomponentBuilder as an inner object bound to
 * the held VidchatComponent.
 */
package app.di;

public class MainActivitySubcomponentProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new ForumVideoFeedActivitySubcomponentBuilder(null);
    }

    public MainActivitySubcomponentProvider(VidchatComponent component) {
        this.component = component;
    }
}
