package app.di;

import com.uc.vidchat.business.debug.DebugInfoFragment;

/**
 * Injector of a DebugInfoFragment, bound in the DebugActivity subcomponent's map.
 */
public interface DebugInfoFragmentBinder
    extends g.a.AndroidInjector<DebugInfoFragment>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<DebugInfoFragment>
    {

    }

}
