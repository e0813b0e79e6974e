/*
 * Each get() creates a new InvokeActivitySubcomponentBuilder as an inner object bound to the held
 * VidchatComponent.
 */
package app.di;

public class ReaderActivitySubcomponentProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new InvokeActivitySubcomponentBuilder(null);
    }

    public ReaderActivitySubcomponentProvider(VidchatComponent component) {
       this.component = component;
    }
}
