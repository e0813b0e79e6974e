package app.di;

import com.uc.vidchat.business.debug.DebugFragment;

/**
 * Injector of a DebugFragment, bound in the DebugActivity subcomponent's map.
 */
public interface DebugFragmentBinder
    extends g.a.AndroidInjector<DebugFragment>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<DebugFragment>
    {

    }

}
