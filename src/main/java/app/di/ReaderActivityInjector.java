/*
 * Declares a g.a.AndroidInjector typed to ReaderActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.reader.ReaderActivity;

public interface ReaderActivityInjector
    extends g.a.AndroidInjector<ReaderActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<ReaderActivity>
    {

    }

}
