package app.di;

import com.uc.vidchat.business.boot.LaunchActivity;

/**
 * The injector and its Builder must share the LaunchActivity type argument.
 */
public interface LaunchActivityInjector
    extends g.a.a_2<LaunchActivity>
{

    interface Builder
        extends g.a.a_2.a_3<LaunchActivity>
    {

    }

}
