/*
 * Mirrors each login-state value from the account relay into preferences and notifies
 * AccountPresenter.
 */
package app.account;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.manager.AccountManager2;

import app.prefs2.AppPreferences;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class LoginStateConsumer<T> implements Consumer {
    public final AccountPresenter presenter;

    @Override
    public void accept(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        // The login flag is written first, whatever the state.
        AppPreferences.Companion.setBoolean("c51471ac54598daceb9df25387af2a4c", accountInfo.isLogin());
        if (accountInfo.isLogin()) {
            this.presenter.onLogin();
            // This runs after onLogin, so a logged-in account without a service ticket throws only
            // after the presenter has been notified, leaving the ticket entry unchanged.
            String serviceTicket = accountInfo.getServiceTicket();
            if (serviceTicket == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            AppPreferences.Companion.putString("23c8c7e74ead70137741f9ec5b43e7c4", serviceTicket);
            return;
        }
        // Logged out: the ticket entry is overwritten with an empty string before onLogout is
        // called.
        AppPreferences.Companion.putString("23c8c7e74ead70137741f9ec5b43e7c4", "");
        this.presenter.onLogout();
    }

    public LoginStateConsumer(AccountPresenter accountPresenter) {
        this.presenter = accountPresenter;
    }
}
