package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import i.a.j_2;
import i.a.k_2;

import kotlin.jvm.internal.Intrinsics;

public final class LocalAccountEmitter<T> implements k_2<AccountInfo> {
    public final AccountManager2 manager;

    public LocalAccountEmitter(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    @Override
    public final void a(j_2<AccountInfo> emitter) {
        if (emitter != null) {
            AccountInfo visitorInfo = this.manager.getVisitorInfo();
            // With no visitor info this starts a fetch and returns, so this subscription gets
            // neither a value nor completion.
            if (visitorInfo == null) {
                this.manager.fetchVisitorInfo();
                return;
            }
            emitter.onNext(visitorInfo);
            emitter.onComplete();
            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }
}
