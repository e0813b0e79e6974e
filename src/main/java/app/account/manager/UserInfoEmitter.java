/*
 * On each subscribe, emits the manager's current account info, or an error carrying a plain
 * Exception when there is none, then completes. After onError the create emitter is already
 * terminated, so the following onComplete has no effect.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfoEmitter<T> implements ObservableOnSubscribe<AccountInfo> {
    public final AccountManager2 manager;

    @Override
    public final void subscribe(ObservableEmitter<AccountInfo> emitter) {
        // A null emitter throws from the Kotlin null check.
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
