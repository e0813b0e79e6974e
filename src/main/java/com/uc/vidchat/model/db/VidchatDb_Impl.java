/*
 * Implements the Room database for the VideoProduct table: it builds the SQLite open helper around
 * VideoProductDbCallback, tracks VideoProduct for invalidation and lazily creates one
 * VideoProductRepository. clearAllTables deletes all rows, then checkpoints and vacuums. The
 * static accessors let VideoProductDbCallback reach RoomDatabase internals.
 */
package com.uc.vidchat.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.VideoProductRepository;
import app.data.VideoProductSource;
import app.db.schema.VideoProductDbCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class VidchatDb_Impl extends VidchatDb {
    /**
     * Volatile so a repository published inside the lock is seen fully built by threads reading it
     * without the lock.
     */
    public volatile VideoProductSource productDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The two strings are the identity hashes RoomOpenHelper compares with those stored in the
        // database file.
        RoomOpenHelper callback = new RoomOpenHelper(	config, new VideoProductDbCallback(this, 4), "23246cb2c67b7409c1418b029df237cd", "379ba0418846409abd19cea8336afa8b");
        // build() rejects a null context
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        return config.sqliteOpenHelperFactory.create(builder.name(config.name)
                .callback(callback)
                .build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // No shadow tables or views are mapped, so only changes to VideoProduct itself notify
        // observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "VideoProduct");
    }

    @Override
    public VideoProductSource getProductDao() {
        // Double-checked locking: the fast path skips the lock once set, and the second check
        // under the lock stops two threads from each building a repository.
        if (productDao != null) {
            return productDao;
        } else {
            synchronized (this) {
                if (productDao == null) {
                    productDao = new VideoProductRepository(this);
                }
                return productDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, as the delete and vacuum below block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `VideoProduct`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and vacuum run in finally, so they happen even if the delete throws.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Accessors for VideoProductDbCallback, which lives in another package: the callbacks added
     * through the builder, the open database and the tracker's start.
     */
    public static List<RoomDatabase.Callback> getCallbacks(VidchatDb_Impl db) {
        return db.mCallbacks;
    }

    public static void setOpenHelper(VidchatDb_Impl db, SupportSQLiteDatabase sdb) {
        db.mDatabase = sdb;
    }

    public static void dispatchOnOpen(VidchatDb_Impl db, SupportSQLiteDatabase sdb) {
        // Starts the invalidation tracker on the newly opened database.
        db.internalInitInvalidationTracker(sdb);
    }
}
