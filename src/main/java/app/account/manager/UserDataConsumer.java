package app.account.manager;

import app.account.request.UserProfile;

import app.prefs2.AppPreferences;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class UserDataConsumer<T> implements Consumer {
    public final AccountManager2 manager;

    public UserDataConsumer(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    /**
     * Applies the fetched profile to the account, hands the result to setLoginAccount, then stores
     * the current time in milliseconds under a preference key.
     */
    @Override
    public void accept(Object obj) {
        UserProfile userProfile = (UserProfile) obj;
        AccountManager2 accountManager2 = this.manager;
        // A null profile throws here, before anything is applied or stored.
        Intrinsics.checkExpressionValueIsNotNull(userProfile, "userData");
        AccountManager2.setLoginAccount(accountManager2, AccountManager2.applyProfile(accountManager2, userProfile));
        AppPreferences.Companion.putLong("3c09812cd85c72145af9d3c0f15f0c8a", System.currentTimeMillis());
    }
}
