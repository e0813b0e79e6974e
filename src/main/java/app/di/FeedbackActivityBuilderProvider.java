package app.di;

public class FeedbackActivityBuilderProvider implements javax.inject.Provider
{
    public final VidchatComponent.DebugActivitySubcomponent subcomponent;

    /**
     * Each call makes a new DebugInfoFragmentSubcomponentBuilder inside the held DebugActivitySubcomponent,
     * not the MainActivity one.
     */
    @Override
    public Object get() {
        return subcomponent.new DebugInfoFragmentSubcomponentBuilder(null);
    }

    public FeedbackActivityBuilderProvider(VidchatComponent.DebugActivitySubcomponent subcomponent) {
       this.subcomponent = subcomponent;
    }
}
