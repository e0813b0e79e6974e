/*
 * Declares a g.a.AndroidInjector typed to MainActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.main.MainActivity;

public interface MainActivityInjector
    extends g.a.AndroidInjector<MainActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<MainActivity>
    {

    }

}
