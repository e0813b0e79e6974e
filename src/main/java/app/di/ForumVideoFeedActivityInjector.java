/*
 * Declares a g.a.AndroidInjector typed to ForumVideoFeedActivity, with a matching nested Builder
 * Factory.
 */
package app.di;

import com.uc.vidchat.business.forum.ForumVideoFeedActivity;

public interface ForumVideoFeedActivityInjector
    extends g.a.AndroidInjector<ForumVideoFeedActivity>
{

    interface Builder extends g.a.AndroidInjector.Factory<ForumVideoFeedActivity>
    {

    }
}
