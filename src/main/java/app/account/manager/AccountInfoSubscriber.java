/*
 * Stores the user id of each emitted account under a fixed preference key, the same key
 * GuestLoginSubscriber writes for visitors.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.observer.SafeObserver;

import app.prefs2.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AccountInfoSubscriber extends SafeObserver {

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo != null) {
            String userId = accountInfo.getUserId();
            // A null account or a null user id throws from the Kotlin null checks, and nothing is
            // written.
            if (userId != null) {
                AppPreferences.Companion.putString("baafac10c461b60667cc82faeef6b117S", userId);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "t");
            throw null;
        }
    }
}
