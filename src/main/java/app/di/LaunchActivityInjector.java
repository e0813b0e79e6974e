/*
 * Declares a g.a.AndroidInjector typed to LaunchActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.boot.LaunchActivity;

public interface LaunchActivityInjector
    extends g.a.AndroidInjector<LaunchActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<LaunchActivity>
    {

    }

}
