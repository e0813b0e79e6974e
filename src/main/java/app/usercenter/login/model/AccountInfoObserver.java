/*
 * Forwards every account value emitted by the observed LiveData to LoginActivity's static
 * observeAccount handler, passing the activity that was captured when this observer was
 * constructed.
 */
package app.usercenter.login.model;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.usercenter.login.LoginActivity;

public final class AccountInfoObserver implements Observer<AccountInfo> {

    public AccountInfoObserver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onChanged(AccountInfo accountInfo) {
        LoginActivity.observeAccount(this.activity, accountInfo);
    }

    public final LoginActivity activity;
}
