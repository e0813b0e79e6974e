/*
 * Each get() creates a new DebugFragmentSubcomponentBuilder inside the held
 * DebugActivitySubcomponent, not the top-level VidchatComponent.
 */
package app.di;

public class DetailActivityBuilderProvider implements javax.inject.Provider
{
    public final VidchatComponent.DebugActivitySubcomponent subcomponent;

    @Override
    public Object get() {
        return subcomponent.new DebugFragmentSubcomponentBuilder(null);
    }

    public DetailActivityBuilderProvider(VidchatComponent.DebugActivitySubcomponent subcomponent) {
       this.subcomponent = subcomponent;
    }
}
