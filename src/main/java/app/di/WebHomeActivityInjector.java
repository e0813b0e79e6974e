package app.di;

import com.uc.vidchat.business.main.WebHomeActivity;

/**
 * The injector and its Builder must share the WebHomeActivity type argument.
 */
public interface WebHomeActivityInjector
    extends g.a.a_2<WebHomeActivity>
{

    interface Builder
        extends g.a.a_2.a_3<WebHomeActivity>
    {

    }

}
