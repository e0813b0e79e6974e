/*
 * Ignores the emitted value and applies the profile captured at construction. The merged account
 * gets status 2 and is handed to updateAccountStatus, as BaseInfoSubscriber does.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.request.UserProfile;

import io.reactivex.functions.Consumer;

public final class StatusConsumer<T> implements Consumer {
    public final AccountManager2 manager;
    public final UserProfile profile;

    public StatusConsumer(AccountManager2 accountManager2, UserProfile userProfile) {
        this.manager = accountManager2;
        this.profile = userProfile;
    }

    @Override
    public void accept(Object obj) {
        AccountInfo account = AccountManager2.applyProfile(this.manager, this.profile);
        account.setStatus(2);
        this.manager.updateAccountStatus(account.getStatus(), account);
    }
}
