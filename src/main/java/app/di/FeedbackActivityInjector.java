package app.di;

import com.uc.vidchat.business.feedback.FeedbackActivity;

/**
 * The injector and its Builder must share the FeedbackActivity type argument.
 */
public interface FeedbackActivityInjector extends g.a.a_2<FeedbackActivity>
{
    interface Builder
        extends g.a.a_2.a_3<FeedbackActivity>
    {
    }
}
