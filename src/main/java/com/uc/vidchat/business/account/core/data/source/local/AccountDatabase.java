/*
 * Room database base class whose single instance is built lazily by AccountDatabaseFactory and
 * handed out through Companion.getInstance, and which exposes the account DAO.
 */
package com.uc.vidchat.business.account.core.data.source.local;

import androidx.room.RoomDatabase;

import app.account.db.AccountDao;
import app.account.db.AccountDatabaseFactory;
import app.attr.AccountHelper;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AccountDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * SYNCHRONIZED mode makes concurrent first calls share one build of the database instead of
     * racing to build several.
     */
    public static final Lazy instanceLazy = AccountHelper.lazy(LazyThreadSafetyMode.SYNCHRONIZED, AccountDatabaseFactory.INSTANCE);

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AccountDatabase getInstance() {
            return (AccountDatabase) AccountDatabase.instanceLazy.getValue();
        }
    }

    public abstract AccountDao accountDao();
}
