/*
 * Zero-argument function that returns the shared client from LoginClientFactory; LoginRepository
 * wraps it in lazy and casts the result to AccountManager2, which throws if the factory returns
 * another type.
 */
package app.usercenter.login.model;

import app.account.manager.ILoginClient;
import app.account.manager.LoginClientFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LoginClientProvider extends Lambda<ILoginClient> implements Function0<ILoginClient> {

    public static final LoginClientProvider INSTANCE = new LoginClientProvider();

    public LoginClientProvider() {
        super(0);
    }

    @Override
    public final ILoginClient invoke() {
        return LoginClientFactory.Companion.getInstance();
    }
}
