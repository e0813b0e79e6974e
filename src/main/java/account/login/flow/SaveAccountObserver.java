/*
 * Finishes a login save on the main thread. A saved account is reported to the app-wide account
 * manager with status 1, and a save error is reported to the caller's callback as code 0.
 */
package account.login.flow;

import account.login.listener.LoginCallback;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import kotlin.jvm.internal.Intrinsics;

public final class SaveAccountObserver extends SafeObserver {
    public final AccountManager2 accountManager;

    public SaveAccountObserver(AccountManager2 accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
        // The callback is read when the error arrives, so it is whichever listener the latest
        // login call stored.
        LoginCallback loginCallback = accountManager.loginCallback;
        if (loginCallback != null) {
            loginCallback.onLoginError(0L);
        }
    }

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo == null) {
            Intrinsics.checkNotNullParameter(accountInfo, "t");
            throw null;
        }
        ((app.account.manager.AccountManager2) accountManager.accountChangeListener).updateAccountStatus(1, accountInfo);
    }
}
