package app.account.manager;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Each invoke builds a new account.login.flow.AccountManager2 bound to the manager, so any reuse must happen where
 * this supplier is held.
 */
public final class ApiServiceSupplier extends Lambda<account.login.flow.AccountManager2> implements Function0<account.login.flow.AccountManager2> {
    public final AccountManager2 manager;

    public ApiServiceSupplier(AccountManager2 accountManager2) {
        super(0);
        this.manager = accountManager2;
    }

    @Override
    public final account.login.flow.AccountManager2 invoke() {
        return new account.login.flow.AccountManager2(this.manager);
    }
}
