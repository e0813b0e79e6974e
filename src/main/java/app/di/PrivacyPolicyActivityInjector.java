/*
 * Declares a g.a.AndroidInjector typed to PrivacyPolicyActivity, with a matching nested Builder
 * Factory.
 */
package app.di;

import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;

public interface PrivacyPolicyActivityInjector
    extends g.a.AndroidInjector<PrivacyPolicyActivity>
{

    interface Builder
        extends g.a.AndroidInjector.Factory<PrivacyPolicyActivity>
    {

    }

}
