/*
 * Source for a one-shot account stream. On subscribe it emits the manager's visitor info and
 * completes, or, with none stored, calls fetchVisitorInfo and completes empty. A null emitter
 * throws from the Kotlin null check.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class LocalAccountEmitter<T> implements ObservableOnSubscribe<AccountInfo> {
    public final AccountManager2 manager;

    public LocalAccountEmitter(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    @Override
    public final void subscribe(ObservableEmitter<AccountInfo> emitter) {
        if (emitter != null) {
            AccountInfo visitorInfo = this.manager.getVisitorInfo();
            // With no visitor info this starts a fetch and completes without a value.
            if (visitorInfo == null) {
                this.manager.fetchVisitorInfo();
                emitter.onComplete();
                return;
            }
            // Exactly one value and then completion, so downstream sees a finite stream either
            // way.
            emitter.onNext(visitorInfo);
            emitter.onComplete();
            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }
}
