/*
 * Declares a g.a.AndroidInjector typed to DebugActivity, with a nested Builder that is the
 * matching Factory.
 */
package app.di;

import com.uc.vidchat.business.debug.DebugActivity;

public interface DebugActivityInjector
    extends g.a.AndroidInjector<DebugActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<DebugActivity>
    {

    }
}
