package app.account.manager;

/**
 * Hands out the login client of the account manager, so that a login started from a screen
 * reports to the same manager that keeps the account.
 */
public final class LoginClientFactory {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final ILoginClient getInstance() {
            return (ILoginClient) AccountManager2.getLoginClient(AccountManager2.getInstance());
        }
    }
}
