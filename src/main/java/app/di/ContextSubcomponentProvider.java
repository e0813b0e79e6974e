/*
 * Each get() creates a new PrivacyPolicyActivitySubcomponentBuilder as an inner object bound to
 * the held VidchatComponent.
 */
package app.di;

public class ContextSubcomponentProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new PrivacyPolicyActivitySubcomponentBuilder(null);
    }

    public ContextSubcomponentProvider(VidchatComponent component) {
        this.component = component;
    }
}
