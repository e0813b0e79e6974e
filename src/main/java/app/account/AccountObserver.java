/*
 * Observer for the visitor account stream that reacts to any error by asking AccountManager2 to
 * fetch visitor info; a null error throws from the Kotlin null check instead.
 */
package app.account;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.manager.AccountManager2;

import app.observer.SafeObserver;

import kotlin.jvm.internal.Intrinsics;

public final class AccountObserver extends SafeObserver<AccountInfo> {

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            AccountManager2.Companion.getInstance().fetchVisitorInfo();
        } else {
            Intrinsics.checkNotNullParameter(null, "e");
            throw null;
        }
    }
}
