/*
 * Base IntentService for the push services. It sends every getSharedPreferences call through the
 * application context, so a preferences name always resolves there, whichever context the service
 * would otherwise use.
 */
package cn.uc.com.pushchannel.core.utils.component;

public abstract class IntentServiceEx extends android.app.IntentService {

    public IntentServiceEx(String name) {
        super(name);
    }


    /**
     * Shared preferences are taken from the application context.
     */
    @Override
    public android.content.SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }
}
