/*
 * Each get() creates a new ReaderActivitySubcomponentBuilder as an inner object bound to the held
 * VidchatComponent.
 */
package app.di;

public class AudioControllerSubcomponentProvider implements javax.inject.Provider
{
    public final VidchatComponent component;

    @Override
    public Object get() {
        return component.new ReaderActivitySubcomponentBuilder(null);
    }

    public AudioControllerSubcomponentProvider(VidchatComponent component) {
        this.component = component;
    }
}
