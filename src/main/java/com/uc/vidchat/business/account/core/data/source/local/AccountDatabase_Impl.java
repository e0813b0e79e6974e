/*
 * Room implementation of AccountDatabase for the single table account_info: it builds the SQLite
 * open helper around a version-1 delegate, tracks changes to that table, lends out one DAO per
 * database and wipes the table on request. The static helpers let AccountOpenHelperDelegate reach
 * the callbacks and set up the database once it is opened.
 */
package com.uc.vidchat.business.account.core.data.source.local;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.account.db.AccountDao;
import app.account.db.AccountDaoImpl;
import app.account.db.AccountOpenHelperDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class AccountDatabase_Impl extends AccountDatabase {
    /**
     * volatile so the unlocked read in accountDao sees a fully built DAO that another thread
     * created.
     */
    public volatile AccountDao accountDaoInstance;

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two strings are the identity and legacy hashes that RoomOpenHelper checks against
        // the schema recorded in an opened database file.
        RoomOpenHelper
                openHelper = new RoomOpenHelper(configuration, new AccountOpenHelperDelegate(this, 1), "51d61bcbf0c4d46dea81b8624e3a1528", "4c9f9cd524240fb3a8d9be2a1ace3dad");
        Context context = configuration.context;
        String name = configuration.name;
        if (context != null) {
            return configuration.sqliteOpenHelperFactory.create(
                    SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build());
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views, so only account_info is watched for
        // changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "account_info");
    }

    @Override // com.uc.vidchat.business.account.core.data.source.local.AccountDatabase
    public AccountDao accountDao() {
        AccountDao accountDao;
        if (this.accountDaoInstance != null) {
            return this.accountDaoInstance;
        }
        synchronized (this) {
            // The second check under the lock stops two threads that both saw null from building
            // two DAOs.
            if (this.accountDaoInstance == null) {
                this.accountDaoInstance = new AccountDaoImpl(this);
            }
            accountDao = this.accountDaoInstance;
        }
        return accountDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete, checkpoint and VACUUM all block
        // on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `account_info`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when the delete fails, and commits only if setTransactionSuccessful was
            // reached.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /** The callbacks given to the database builder, for the open helper delegate. */
    public static List<RoomDatabase.Callback> getCallbacks(AccountDatabase_Impl db) {
        return db.mCallbacks;
    }

    public static void setOpenHelper(AccountDatabase_Impl db, SupportSQLiteDatabase sdb) {
        db.mDatabase = sdb;
    }

    public static void initDatabase(AccountDatabase_Impl db, SupportSQLiteDatabase sdb) {
        db.internalInitInvalidationTracker(sdb);
    }
}
