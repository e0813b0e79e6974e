package app.di;

import com.uc.vidchat.business.main.MainActivity;

/**
 * The injector and its Builder must share the MainActivity type argument.
 */
public interface MainActivityInjector
    extends g.a.a_2<MainActivity>
{

    interface Builder
        extends g.a.a_2.a_3<MainActivity>
    {

    }

}
