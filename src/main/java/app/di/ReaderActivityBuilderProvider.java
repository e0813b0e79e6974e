/*
 * Each get() creates a new DebugActivitySubcomponentBuilder as an inner object bound to the held
 * VidchatComponent.
 */
package app.di;

public class ReaderActivityBuilderProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new DebugActivitySubcomponentBuilder(null);
    }

    public ReaderActivityBuilderProvider(VidchatComponent component) {
        this.component = component;
    }
}
