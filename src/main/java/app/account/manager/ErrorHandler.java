/*
 * Error consumer that resets the manager's login client only for a LoginException; any other
 * error, including null, is ignored.
 */
package app.account.manager;

import account.login.error.LoginException;

import io.reactivex.functions.Consumer;

public final class ErrorHandler<T> implements Consumer {
    public final AccountManager2 manager;

    public ErrorHandler(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    @Override
    public void accept(Object error) {
        if (error instanceof LoginException) {
            AccountManager2.resetLoginClient(this.manager);
        }
    }
}
