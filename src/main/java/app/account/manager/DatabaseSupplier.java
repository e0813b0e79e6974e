/*
 * Zero-argument function that, on each invoke, returns the account DAO from the AccountDatabase
 * singleton; INSTANCE is the one shared supplier object.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase;

import app.account.db.AccountDao;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DatabaseSupplier extends Lambda<AccountDao> implements Function0<AccountDao> {
    public static final DatabaseSupplier INSTANCE = new DatabaseSupplier();

    public DatabaseSupplier() {
        super(0);
    }

    @Override
    public final AccountDao invoke() {
        return AccountDatabase.Companion.getInstance().accountDao();
    }
}
