/*
 * Each get() creates a new FeedbackActivitySubcomponentBuilder as an inner object bound to the
 * held VidchatComponent.
 */
package app.di;

public class InvokeActivitySubcomponentProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new FeedbackActivitySubcomponentBuilder(null);
    }

    public InvokeActivitySubcomponentProvider(VidchatComponent component) {
        this.component = component;
    }
}
