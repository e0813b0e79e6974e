package app.di;

import com.uc.vidchat.business.detail.DetailActivity;

/**
 * The injector and its Builder must share the DetailActivity type argument.
 */
public interface DetailActivityInjector
    extends g.a.a_2<DetailActivity>
{

    interface Builder extends g.a.a_2.a_3<DetailActivity>
    {

    }

}
