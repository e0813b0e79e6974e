package app.di;

public class DetailActivityProvider implements javax.inject.Provider
{
    public final VidchatComponent.MainActivitySubcomponent subcomponent;

    /**
     * Each call makes a new VideoFeedFragmentSubcomponentBuilder belonging to the held
     * MainActivitySubcomponent.
     */
    @Override
    public Object get() {
        return subcomponent.new VideoFeedFragmentSubcomponentBuilder(null);
    }

    public DetailActivityProvider(VidchatComponent.MainActivitySubcomponent subcomponent) {
       this.subcomponent = subcomponent;
    }
}
