/*
 * Zero-argument function whose every invoke builds a new AccountManager2 with a null argument;
 * INSTANCE is one shared supplier, not a shared manager.
 */
package app.account.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AccountManagerSupplier extends Lambda<AccountManager2> implements Function0<AccountManager2> {
    public static final AccountManagerSupplier INSTANCE = new AccountManagerSupplier();

    public AccountManagerSupplier() {
        super(0);
    }

    @Override
    public final AccountManager2 invoke() {
        return new AccountManager2(null);
    }
}
