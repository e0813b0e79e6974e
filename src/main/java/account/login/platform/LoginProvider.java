package account.login.platform;

import android.app.Activity;
import android.content.Intent;

import app.account.manager.AccountState;

/**
 * @see SmsLoginProvider
 */
public interface LoginProvider {

    // open login ui
    void startLogin(Activity loginActivity, AccountState params);
    // log out
    void logout();
    // deliver result from activity back to here
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
