package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import i.a.j_2;
import i.a.k_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Emits the manager's current account info at most once.
 */
public final class UserInfoEmitter<T> implements k_2<AccountInfo> {
    public final AccountManager2 manager;

    @Override
    public final void a(j_2<AccountInfo> emitter) {
        if (emitter != null) {
            AccountInfo accountInfo = this.manager.getAccountInfo();
            if (accountInfo != null) {
                emitter.onNext(accountInfo);
            } else {
                emitter.onError(new Exception());
            }
            emitter.onComplete();
            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }

    public UserInfoEmitter(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }
}
