/*
 * Declares a g.a.AndroidInjector typed to DetailActivity, with a matching nested Builder.
 */
package app.di;

import com.uc.vidchat.business.detail.DetailActivity;

public interface DetailActivityInjector
    extends g.a.AndroidInjector<DetailActivity>
{

    interface Builder extends g.a.AndroidInjector.Factory<DetailActivity>
    {

    }

}
