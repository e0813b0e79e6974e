/*
 * Builds a visitor account from fetched user data and installs it on AccountManager2. The visitor
 * flag is 1 and the ucid is the literal string "null". The user id comes from the data, and the
 * nickname and avatar come from VisitorDefaults.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.defaults.VisitorDefaults;

import app.observer.SafeObserver;

import app.prefs2.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class GuestLoginSubscriber extends SafeObserver {
    public final AccountManager2 manager;

    @Override
    public void onNext(Object obj) {
        ClassifiedUserData classifiedUserData = (ClassifiedUserData) obj;
        if (classifiedUserData != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setVisitorFlag(1);
            accountInfo.setUcid("null");
            accountInfo.setUserId(classifiedUserData.getUserId());
            accountInfo.setNickName(VisitorDefaults.INSTANCE.getVisitorNickName());
            accountInfo.setAvatarUrl(VisitorDefaults.INSTANCE.getVisitorAvatar());
            // The user id is saved to preferences only while nobody is logged in; a null id then
            // throws before the visitor account is set.
            if (!this.manager.loggedIn) {
                String userId = accountInfo.getUserId();
                if (userId != null) {
                    AppPreferences.Companion.putString("baafac10c461b60667cc82faeef6b117S", userId);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            // The visitor is set on the manager first and only then persisted.
            AccountManager2.setVisitorAccount(this.manager, accountInfo);
            this.manager.persistAccount(accountInfo);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "t");
        throw null;
    }

    public GuestLoginSubscriber(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }
}
