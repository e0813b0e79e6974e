/*
 * Tells Room's open helper how to create, open, drop and verify the account_info schema for one
 * AccountDatabase_Impl. createAllTables builds the table, its unique ucid index, and Room's master
 * table holding the schema identity hash. validateMigration compares the live table against the
 * expected layout after a migration. onCreate and onOpen forward to the callbacks registered on
 * the database, and onOpen first attaches the opened connection so the database is ready before
 * any callback runs.
 */
package app.account.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AccountOpenHelperDelegate extends RoomOpenHelper.Delegate {
  /**
   * Database whose callbacks and open state these hooks read and update.
   */
  public final AccountDatabase_Impl database;
  
  public AccountOpenHelperDelegate(AccountDatabase_Impl database_Impl, int version) {
    super(version);
    this.database = database_Impl;
  }
  
  @Override
  public void createAllTables(SupportSQLiteDatabase _db) {
    // id is AUTOINCREMENT, so SQLite never reuses the ids of deleted rows. The four INTEGER NOT
    // NULL columns besides id match the longs that the insert adapter always binds.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `account_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `ucid` TEXT, `name` TEXT, `email` TEXT, `mobile` TEXT, `birthday` TEXT, `language` TEXT, `description` TEXT, `age` TEXT, `area` TEXT, `height` TEXT, `weight` TEXT, `nick_name` TEXT, `avatar_url` TEXT, `status` INTEGER NOT NULL, `login_time` INTEGER NOT NULL, `platform_type` TEXT, `platform_id` INTEGER NOT NULL, `service_ticket` TEXT, `gender` TEXT, `visitor` INTEGER NOT NULL)");
    // The unique index on ucid makes the adapter's INSERT OR REPLACE replace a row with the same
    // ucid. Under SQLite's unique rules, rows with a NULL ucid never conflict with each other.
    _db.execSQL("CREATE UNIQUE INDEX `index_account_info_ucid` ON `account_info` (`ucid`)");
    // On later opens, Room reads the identity hash stored here to check that the schema on disk
    // matches the one this code expects.
    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51d61bcbf0c4d46dea81b8624e3a1528')");
  }
  
  @Override
  public void dropAllTables(SupportSQLiteDatabase _db) {
    // Only account_info is dropped; the master table is left in place.
    _db.execSQL("DROP TABLE IF EXISTS `account_info`");
  }
  
  @Override
  public void onCreate(SupportSQLiteDatabase _db) {
    // getCallbacks may return null, so the list is walked only when it is present.
    if (AccountDatabase_Impl.getCallbacks(this.database) != null) {
      int _size = AccountDatabase_Impl.getCallbacks(this.database).size();
      for (int _i = 0; _i < _size; _i++)
        AccountDatabase_Impl.getCallbacks(this.database).get(_i).onCreate(_db); 
    } 
  }
  
  @Override
  public void onOpen(SupportSQLiteDatabase _db) {
    // The connection is handed to the database before initDatabase and the callbacks run, so they
    // all see an open database.
    AccountDatabase_Impl.setOpenHelper(this.database, _db);
    AccountDatabase_Impl.initDatabase(this.database, _db);
    if (AccountDatabase_Impl.getCallbacks(this.database) != null) {
      int _size = AccountDatabase_Impl.getCallbacks(this.database).size();
      for (int _i = 0; _i < _size; _i++)
        AccountDatabase_Impl.getCallbacks(this.database).get(_i).onOpen(_db); 
    } 
  }
  
  @Override
  public void onPreMigrate(SupportSQLiteDatabase _db) {}
  
  @Override
  public void onPostMigrate(SupportSQLiteDatabase _db) {
    // Removes Room's full-text-search sync triggers once a migration finishes.
    DBUtil.dropFtsSyncTriggers(_db);
  }
  
  @Override
  public void validateMigration(SupportSQLiteDatabase _db) {
    // Expected layout of account_info. Each Column gives a name, a type, a not-null flag and a
    // primary key position, and id is the only key column, at position 1. Example: if a migration
    // left visitor nullable, its not-null flag would differ, the equals check would fail, and
    // opening would throw.
    HashMap<String, TableInfo.Column> _columnsAccountInfo = new HashMap<>(22);
    _columnsAccountInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
    _columnsAccountInfo.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
    _columnsAccountInfo.put("ucid", new TableInfo.Column("ucid", "TEXT", false, 0));
    _columnsAccountInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
    _columnsAccountInfo.put("email", new TableInfo.Column("email", "TEXT", false, 0));
    _columnsAccountInfo.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
    _columnsAccountInfo.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
    _columnsAccountInfo.put("language", new TableInfo.Column("language", "TEXT", false, 0));
    _columnsAccountInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0));
    _columnsAccountInfo.put("age", new TableInfo.Column("age", "TEXT", false, 0));
    _columnsAccountInfo.put("area", new TableInfo.Column("area", "TEXT", false, 0));
    _columnsAccountInfo.put("height", new TableInfo.Column("height", "TEXT", false, 0));
    _columnsAccountInfo.put("weight", new TableInfo.Column("weight", "TEXT", false, 0));
    _columnsAccountInfo.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0));
    _columnsAccountInfo.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0));
    _columnsAccountInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
    _columnsAccountInfo.put("login_time", new TableInfo.Column("login_time", "INTEGER", true, 0));
    _columnsAccountInfo.put("platform_type", new TableInfo.Column("platform_type", "TEXT", false, 0));
    _columnsAccountInfo.put("platform_id", new TableInfo.Column("platform_id", "INTEGER", true, 0));
    _columnsAccountInfo.put("service_ticket", new TableInfo.Column("service_ticket", "TEXT", false, 0));
    _columnsAccountInfo.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
    _columnsAccountInfo.put("visitor", new TableInfo.Column("visitor", "INTEGER", true, 0));
    HashSet<TableInfo.ForeignKey> _foreignKeysAccountInfo = new HashSet<>(0);
    HashSet<TableInfo.Index> _indicesAccountInfo = new HashSet<>(1);
    // The index entry must match too: its name, its unique flag, and its single ucid column.
    _indicesAccountInfo.add(new TableInfo.Index("index_account_info_ucid", true, Arrays.asList(new String[] { "ucid" })));
    TableInfo _infoAccountInfo = new TableInfo("account_info", _columnsAccountInfo, _foreignKeysAccountInfo, _indicesAccountInfo);
    TableInfo _existingAccountInfo = TableInfo.read(_db, "account_info");
    // Any difference from the table read off disk stops the open, and the message shows both
    // layouts.
    if (!_infoAccountInfo.equals(_existingAccountInfo))
      throw new IllegalStateException("Migration didn't properly handle account_info(com.uc.vidchat.business.account.core.data.source.local.AccountInfo).\n Expected:\n" + _infoAccountInfo + "\n" + " Found:\n" + _existingAccountInfo); 
  }
}
