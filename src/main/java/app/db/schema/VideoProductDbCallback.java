/*
 * Room open-helper delegate for a database holding one VideoProduct table. createAllTables issues
 * the table DDL and records the schema identity hash in room_master_table. onCreate and onOpen
 * pass the event to each callback registered on the VidchatDb_Impl; onOpen first stores the opened
 * database on it and runs its open dispatch. validateMigration rebuilds the expected table
 * description and compares it with the table on disk, so the DDL, the column map and the entity
 * must change together.
 */
package app.db.schema;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.uc.vidchat.model.db.VidchatDb_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class VideoProductDbCallback
        extends RoomOpenHelper.Delegate {

    /**
     * Owning database; its callback list and open hook are reached through static accessors on
     * VidchatDb_Impl.
     */
    public final VidchatDb_Impl db;

    /**
     * version is the schema version Room compares with the database file to choose between
     * creating and migrating.
     */
    public VideoProductDbCallback(VidchatDb_Impl db, int version) {
        super(version);
        this.db = db;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes the call a no-op on an existing table; item_id is the sole primary
        // key, and the NOT NULL columns match the true flags in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoProduct` (`item_id` "
                + "INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `height` "
                + "INTEGER NOT NULL, `width` INTEGER NOT NULL, `cover_url` TEXT, "
                + "`video_url` TEXT, `from_user_id` TEXT, `from_user_name` TEXT, "
                + "`from_user_logo` TEXT, `total_of_comments` INTEGER NOT NULL,"
                + " `total_of_local_comments` INTEGER NOT NULL, `audio_comment_list` "
                + "TEXT, `video_duration` INTEGER NOT NULL, `reco_id` TEXT, `reco_tm`"
                + " TEXT, `consumed` INTEGER NOT NULL, `like_count` INTEGER NOT NULL,"
                + " `download_count` INTEGER NOT NULL, `share_count` INTEGER NOT NULL,"
                + " `quick_share_count` INTEGER NOT NULL, `has_liked` INTEGER NOT NULL, "
                + "`title` TEXT, `forum_id` INTEGER, `forum_logo` TEXT, `forum_name`"
                + " TEXT, `forum_desc` TEXT, `total_of_videos` INTEGER, "
                + "`total_of_recent_videos` INTEGER, `is_join` INTEGER, PRIMARY KEY(`item_id`))");

        // room_master_table keeps a single row under a fixed id; Room compares its identity_hash
        // on open with the compiled schema, and REPLACE overwrites any earlier hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23246cb2c67b7409c1418b029df237cd')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; its row is replaced when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `VideoProduct`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null, in which case no callbacks run.
        if (VidchatDb_Impl.getCallbacks(db) != null) {
            int _size = VidchatDb_Impl.getCallbacks(db).size();
            for (int _i = 0; _i < _size; _i++) {
                VidchatDb_Impl.getCallbacks(db).get(_i).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the database first lets the open dispatch and the callbacks that follow use it.
        VidchatDb_Impl.setOpenHelper(db, _db);
        VidchatDb_Impl.dispatchOnOpen(db, _db);
        if (VidchatDb_Impl.getCallbacks(db) != null) {
            int _size = VidchatDb_Impl.getCallbacks(db).size();
            for (int _i = 0; _i < _size; _i++) {
                VidchatDb_Impl.getCallbacks(db).get(_i).onOpen(_db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void validateMigration(SupportSQLiteDatabase _db) {
        // Sized for the 29 columns put below; each Column takes the name, SQL type, NOT NULL flag
        // and primary-key position, which is 1 for item_id and 0 elsewhere.
        final HashMap<String, TableInfo.Column> _columnsVideoProduct = new HashMap<String, TableInfo.Column>(29);
        _columnsVideoProduct.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1));
        _columnsVideoProduct.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0));
        _columnsVideoProduct.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsVideoProduct.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsVideoProduct.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0));
        _columnsVideoProduct.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
        _columnsVideoProduct.put("from_user_id", new TableInfo.Column("from_user_id", "TEXT", false, 0));
        _columnsVideoProduct.put("from_user_name", new TableInfo.Column("from_user_name", "TEXT", false, 0));
        _columnsVideoProduct.put("from_user_logo", new TableInfo.Column("from_user_logo", "TEXT", false, 0));
        _columnsVideoProduct.put("total_of_comments", new TableInfo.Column("total_of_comments", "INTEGER", true, 0));
        _columnsVideoProduct.put("total_of_local_comments", new TableInfo.Column("total_of_local_comments", "INTEGER", true, 0));
        _columnsVideoProduct.put("audio_comment_list", new TableInfo.Column("audio_comment_list", "TEXT", false, 0));
        _columnsVideoProduct.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", true, 0));
        _columnsVideoProduct.put("reco_id", new TableInfo.Column("reco_id", "TEXT", false, 0));
        _columnsVideoProduct.put("reco_tm", new TableInfo.Column("reco_tm", "TEXT", false, 0));
        _columnsVideoProduct.put("consumed", new TableInfo.Column("consumed", "INTEGER", true, 0));
        _columnsVideoProduct.put("like_count", new TableInfo.Column("like_count", "INTEGER", true, 0));
        _columnsVideoProduct.put("download_count", new TableInfo.Column("download_count", "INTEGER", true, 0));
        _columnsVideoProduct.put("share_count", new TableInfo.Column("share_count", "INTEGER", true, 0));
        _columnsVideoProduct.put("quick_share_count", new TableInfo.Column("quick_share_count", "INTEGER", true, 0));
        _columnsVideoProduct.put("has_liked", new TableInfo.Column("has_liked", "INTEGER", true, 0));
        _columnsVideoProduct.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        // forum_id and the columns after it are nullable, matching the DDL where they lack NOT
        // NULL.
        _columnsVideoProduct.put("forum_id", new TableInfo.Column("forum_id", "INTEGER", false, 0));
        _columnsVideoProduct.put("forum_logo", new TableInfo.Column("forum_logo", "TEXT", false, 0));
        _columnsVideoProduct.put("forum_name", new TableInfo.Column("forum_name", "TEXT", false, 0));
        _columnsVideoProduct.put("forum_desc", new TableInfo.Column("forum_desc", "TEXT", false, 0));
        _columnsVideoProduct.put("total_of_videos", new TableInfo.Column("total_of_videos", "INTEGER", false, 0));
        _columnsVideoProduct.put("total_of_recent_videos", new TableInfo.Column("total_of_recent_videos", "INTEGER", false, 0));
        _columnsVideoProduct.put("is_join", new TableInfo.Column("is_join", "INTEGER", false, 0));
        // Both sets are empty: the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoProduct = new TableInfo("VideoProduct", _columnsVideoProduct, _foreignKeysVideoProduct, _indicesVideoProduct);
        // Reads the table's current description from the database as migrations left it.
        final TableInfo _existingVideoProduct = TableInfo.read(_db, "VideoProduct");
        // Any difference, such as a missing column or a changed nullability, throws with both
        // descriptions so the mismatch can be read from the message.
        if (!_infoVideoProduct.equals(_existingVideoProduct)) {
            throw new IllegalStateException("Migration didn't properly handle VideoProduct(com.uc.vidchat.model.entity.VideoProduct).\n"
                    + " Expected:\n" + _infoVideoProduct + "\n"
                    + " Found:\n" + _existingVideoProduct);
        }
    }
}
