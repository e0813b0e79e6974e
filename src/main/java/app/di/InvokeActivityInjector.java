package app.di;

import com.uc.vidchat.business.thirdup.InvokeActivity;

/**
 * The injector and its Builder must share the InvokeActivity type argument.
 */
public interface InvokeActivityInjector
    extends g.a.a_2<InvokeActivity>
{

    interface Builder
        extends g.a.a_2.a_3<InvokeActivity>
    {

    }
}
