/*
 * Declares a g.a.AndroidInjector typed to FeedbackActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.feedback.FeedbackActivity;

public interface FeedbackActivityInjector extends g.a.AndroidInjector<FeedbackActivity>
{
    interface Builder
        extends g.a.AndroidInjector.Factory<FeedbackActivity>
    {
    }
}
