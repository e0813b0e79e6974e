package app.account.manager;

import android.app.Activity;

import account.login.listener.LoadAccountRequest;
import account.login.listener.LoginCallback;

/**
 * The sign-in client the login screens use: starts a provider login, and logs out (loadAccount).
 */
public interface ILoginClient extends AccountCallback {
    void login(Activity loginActivity, AccountState params, LoginCallback listener);

    void loadAccount(LoadAccountRequest requestValue);
}
