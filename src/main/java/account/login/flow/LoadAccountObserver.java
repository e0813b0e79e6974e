/*
 * Receives the account emitted by AccountLoadOnSubscribe on the main thread, passes its decoded
 * service ticket to the ticket store's logout, and then reports status 0 to the app-wide account
 * manager.
 */
package account.login.flow;

import app.account.login.service.AccountLoginService;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import kotlin.jvm.internal.Intrinsics;

public final class LoadAccountObserver extends SafeObserver {
    public final AccountManager2 accountManager;

    public LoadAccountObserver(AccountManager2 accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onError(Throwable e) {
        // Pipeline errors, such as a missing stored account, stop here after the null check, and
        // no callback is told.
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
    }

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo == null) {
            Intrinsics.checkNotNullParameter(accountInfo, "t");
            throw null;
        }
        AccountLoginService ticketStore = accountManager.ticketStore;
        String serviceTicket = accountInfo.getServiceTicket();
        if (serviceTicket == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // After the logout call, the listener is cast to the app-wide AccountManager2, so any
        // other listener type throws ClassCastException.
        ticketStore.logout(null, serviceTicket);
        ((app.account.manager.AccountManager2) accountManager.accountChangeListener).updateAccountStatus(0, accountInfo);
    }
}
