/*
 * When subscribed, persists the account captured at construction, then emits that same account
 * once and completes. onLoginSuccess subscribes it on the io scheduler, so the write runs off the
 * main thread.
 */
package account.login.flow;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class SaveAccountOnSubscribe<T> implements ObservableOnSubscribe<AccountInfo> {
    public final AccountManager2 accountManager;
    public final AccountInfo accountInfo;

    public SaveAccountOnSubscribe(AccountManager2 accountManager, AccountInfo accountInfo) {
        this.accountManager = accountManager;
        this.accountInfo = accountInfo;
    }

    @Override
    public final void subscribe(ObservableEmitter<AccountInfo> observableEmitter) {
        if (observableEmitter != null) {
            // If saving throws, onNext is skipped and the throwable goes to
            // SaveAccountObserver.onError.
            accountManager.saveAccount(accountInfo);
            observableEmitter.onNext(accountInfo);
            observableEmitter.onComplete();

            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }
}
