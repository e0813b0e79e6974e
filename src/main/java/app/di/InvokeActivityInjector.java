/*
 * Declares a g.a.AndroidInjector typed to InvokeActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.thirdup.InvokeActivity;

public interface InvokeActivityInjector
    extends g.a.AndroidInjector<InvokeActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<InvokeActivity>
    {

    }
}
