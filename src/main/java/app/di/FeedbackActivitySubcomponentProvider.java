/*
 * Each get() creates a new RecommendVideoFeedActivitySubcomponentBuilder as an inner object bound
 * to the held VidchatComponent.
 */
package app.di;

public class FeedbackActivitySubcomponentProvider implements javax.inject.Provider
{

    @Override
    public Object get() {
        return component.new RecommendVideoFeedActivitySubcomponentBuilder(null);
    }

    public FeedbackActivitySubcomponentProvider(VidchatComponent component) {
        this.component = component;
    }
    public final VidchatComponent component;
}
