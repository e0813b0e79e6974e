package app.di;

public class FeedbackActivityProvider implements javax.inject.Provider
{
    public final VidchatComponent.MainActivitySubcomponent subcomponent;

    /**
     * Each call makes a new ForumFeedFragmentSubcomponentBuilder inside the held MainActivitySubcomponent,
     * separate from DebugActivity's.
     */
    @Override
    public Object get() {
        return subcomponent.new ForumFeedFragmentSubcomponentBuilder(null);
    }

    public FeedbackActivityProvider(VidchatComponent.MainActivitySubcomponent subcomponent) {
       this.subcomponent = subcomponent;
    }
}
