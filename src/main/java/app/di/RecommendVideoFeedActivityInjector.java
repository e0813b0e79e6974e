/*
 * Declares a g.a.AndroidInjector typed to RecommendVideoFeedActivity, with a matching nested
 * Builder Factory.
 */
package app.di;

import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

public interface RecommendVideoFeedActivityInjector
    extends g.a.AndroidInjector<RecommendVideoFeedActivity>
{

    interface Builder extends g.a.AndroidInjector.Factory<RecommendVideoFeedActivity>
    {

    }
}
