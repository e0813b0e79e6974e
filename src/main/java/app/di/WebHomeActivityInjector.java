/*
 * Declares a g.a.AndroidInjector typed to WebHomeActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.main.WebHomeActivity;

public interface WebHomeActivityInjector
    extends g.a.AndroidInjector<WebHomeActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<WebHomeActivity>
    {

    }

}
