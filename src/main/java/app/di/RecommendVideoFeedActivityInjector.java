package app.di;

import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

/**
 * The injector and its Builder must share the RecommendVideoFeedActivity type argument.
 */
public interface RecommendVideoFeedActivityInjector
    extends g.a.a_2<RecommendVideoFeedActivity>
{

    interface Builder extends g.a.a_2.a_3<RecommendVideoFeedActivity>
    {

    }
}
