package app.account.manager;

import app.account.repository.AccountRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Each invoke builds a new AccountRepository bound to the manager, so any reuse must happen where
 * this supplier is held.
 */
public final class ApiServiceSupplier extends Lambda<AccountRepository> implements Function0<AccountRepository> {
    public final AccountManager2 manager;

    public ApiServiceSupplier(AccountManager2 accountManager2) {
        super(0);
        this.manager = accountManager2;
    }

    @Override
    public final AccountRepository invoke() {
        return new AccountRepository(this.manager);
    }
}
