package app.di;

import com.uc.vidchat.business.debug.DebugActivity;

/**
 * The injector and its Builder must share the DebugActivity type argument.
 */
public interface DebugActivityInjector
    extends g.a.a_2<DebugActivity>
{

    interface Builder
        extends g.a.a_2.a_3<DebugActivity>
    {

    }
}
