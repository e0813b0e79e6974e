/*
 * Acts on a boolean login check, such as the ticket verification in AccountPresenter: false resets
 * the manager's login client and true fetches the user profile.
 */
package app.account.manager;

import app.observer.SafeObserver;

public final class LoginResultSubscriber extends SafeObserver {
    public final AccountManager2 manager;

    @Override
    public void onNext(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        if (!booleanValue) {
            AccountManager2.resetLoginClient(this.manager);
        } else {
            AccountManager2.fetchUserProfile(this.manager);
        }
    }

    public LoginResultSubscriber(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }
}
