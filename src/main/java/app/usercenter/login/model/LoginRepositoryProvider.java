/*
 * Zero-argument function that builds a new LoginRepository; LoginViewModel passes it to lazy, so
 * each view model gets its own repository, created on first use.
 */
package app.usercenter.login.model;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LoginRepositoryProvider extends Lambda<LoginRepository> implements Function0<LoginRepository> {

    public static final LoginRepositoryProvider INSTANCE = new LoginRepositoryProvider();

    public LoginRepositoryProvider() {
        super(0);
    }

    @Override
    public final LoginRepository invoke() {
        return new LoginRepository();
    }
}
