package app.di;

public class FeedbackActivitySubcomponentProvider implements k.a.a_2
{

    /**
     * Each call makes a new RecommendVideoFeedActivitySubcomponentBuilder bound to component.
     */
    @Override
    public Object get() {
        return component.new RecommendVideoFeedActivitySubcomponentBuilder(null);
    }

    public FeedbackActivitySubcomponentProvider(VidchatComponent appinjector) {
        component = appinjector;
    }
    public final VidchatComponent component;
}
