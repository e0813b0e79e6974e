package app.di;

import com.uc.vidchat.business.reader.ReaderActivity;

/**
 * The injector and its Builder must share the ReaderActivity type argument.
 */
public interface ReaderActivityInjector
    extends g.a.a_2<ReaderActivity>
{

    interface Builder
        extends g.a.a_2.a_3<ReaderActivity>
    {

    }

}
