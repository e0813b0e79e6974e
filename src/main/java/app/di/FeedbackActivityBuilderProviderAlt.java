/*
 * Each get() creates a new DetailActivitySubcomponentBuilder as an inner object bound to the held
 * VidchatComponent.
 */
package app.di;

public class FeedbackActivityBuilderProviderAlt implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new DetailActivitySubcomponentBuilder(null);
    }

    public FeedbackActivityBuilderProviderAlt(VidchatComponent component) {
        this.component = component;
    }
}
