package app.di;

public class DetailActivityProvider implements javax.inject.Provider
{
    public final VidchatComponent.MainActivitySubcomponent subcomponent;

    /**
     * Each call makes a new DetailSubcomponentBuilder belonging to the held
     * MainActivitySubcomponent.
     */
    @Override
    public Object get() {
        return subcomponent.new DetailSubcomponentBuilder(null);
    }

    public DetailActivityProvider(VidchatComponent.MainActivitySubcomponent mainactivitysubcomponent) {
       subcomponent = mainactivitysubcomponent;
    }
}
