/*
 * Reads and writes rows of the account_info SQLite table through the Room database passed to the
 * constructor. insert binds an AccountInfo through the shared insertion adapter inside a
 * transaction. getUserAccount and getVisitorAccount each run a select filtered on the visitor
 * column and copy the first matching row into a new AccountInfo, field by field. The two readers
 * differ only in the visitor value they filter on, 0 or 1.
 */
package app.account.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

public final class AccountDaoImpl implements AccountDao {
  /**
   * Database that every query and transaction here goes through; the adapter and the delete
   * statement below are tied to this same instance.
   */
  public final RoomDatabase __db;
  
  /**
   * Compiles the INSERT OR REPLACE statement and lends out a reusable SupportSQLiteStatement for
   * each acquire/release pair.
   */
  public final AccountInfoInsertionAdapter __insertionAdapterOfAccountInfo;
  
  /**
   * Shared statement that deletes every account_info row whose visitor column is 0.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearVisitorAccounts;
  
  /**
   * Both helpers are built on the same database, so the statements they prepare run against the
   * database this DAO queries.
   */
  public AccountDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountInfo = new AccountInfoInsertionAdapter(this, __db);
    this.__preparedStmtOfClearVisitorAccounts = new ClearVisitorAccountsStatement(this, __db);
  }
  
  /**
   * Writes one account and returns the SQLite row id reported by executeInsert. The SQL is INSERT
   * OR REPLACE and id is bound through nullif(?, 0), so an account with id 0 gets a fresh
   * autoincrement id, while one whose id or ucid matches an existing row replaces that row.
   * Example: inserting id 0 when the largest id ever used is 3 yields row id 4.
   */
  public long insert(AccountInfo account) {
    // Fails fast when called from inside a suspending Room transaction.
    this.__db.assertNotSuspendingTransaction();
    // The single insert is wrapped in a transaction so that a failure leaves no partial write.
    this.__db.beginTransaction();
    try {
      AccountInfoInsertionAdapter _adapter = this.__insertionAdapterOfAccountInfo;
      SupportSQLiteStatement _stmt = _adapter.acquire();
      long _result;
      try {
        _adapter.bind(_stmt, account);
        _result = _stmt.executeInsert();
      } finally {
        // Releasing in finally hands the statement back to the adapter even when binding or
        // executing throws, so the next acquire can reuse it.
        _adapter.release(_stmt);
      }
      // Marked successful only after executeInsert returns; if it throws, endTransaction rolls
      // back instead of committing.
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  /**
   * Returns the first account_info row whose visitor flag is 0, or null when there is none. The
   * query has no ORDER BY, so when several such rows exist, SQLite decides which one comes first.
   */
  public AccountInfo getUserAccount() {
    AccountInfo _result;
    // The query takes no bind arguments, hence the argument count of 0.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM account_info where visitor=0", 0);
    this.__db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.__db, _statement, false);
    try {
      // Each column index is looked up by name, and getColumnIndexOrThrow throws when a column is
      // absent. A table missing any of these 22 columns therefore fails here instead of being read
      // into the wrong fields.
      int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      int _cursorIndexOfUcid = CursorUtil.getColumnIndexOrThrow(_cursor, "ucid");
      int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
      int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      int _cursorIndexOfLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "login_time");
      // The platform_type column feeds the platformName property, the same pairing the insert
      // adapter uses at position 18.
      int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_id");
      int _cursorIndexOfServiceTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "service_ticket");
      int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      int _cursorIndexOfVisitorFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor");
      // Only the first row is read; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        AccountInfo _tmpResult = new AccountInfo();
        // Nullable TEXT columns come back as null through getString. Every INTEGER column read
        // with getInt or getLong is declared NOT NULL in the schema.
        _tmpResult.setId(_cursor.getInt(_cursorIndexOfId));
        _tmpResult.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _tmpResult.setUcid(_cursor.getString(_cursorIndexOfUcid));
        _tmpResult.setName(_cursor.getString(_cursorIndexOfName));
        _tmpResult.setEmail(_cursor.getString(_cursorIndexOfEmail));
        _tmpResult.setMobile(_cursor.getString(_cursorIndexOfMobile));
        _tmpResult.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
        _tmpResult.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _tmpResult.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _tmpResult.setAge(_cursor.getString(_cursorIndexOfAge));
        _tmpResult.setArea(_cursor.getString(_cursorIndexOfArea));
        _tmpResult.setHeight(_cursor.getString(_cursorIndexOfHeight));
        _tmpResult.setWeight(_cursor.getString(_cursorIndexOfWeight));
        _tmpResult.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _tmpResult.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
        _tmpResult.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _tmpResult.setLoginTime(_cursor.getLong(_cursorIndexOfLoginTime));
        _tmpResult.setPlatformName(_cursor.getString(_cursorIndexOfPlatformName));
        _tmpResult.setPlatformId(_cursor.getInt(_cursorIndexOfPlatformId));
        _tmpResult.setServiceTicket(_cursor.getString(_cursorIndexOfServiceTicket));
        _tmpResult.setGender(_cursor.getString(_cursorIndexOfGender));
        _tmpResult.setVisitorFlag(_cursor.getInt(_cursorIndexOfVisitorFlag));
        _result = _tmpResult;
      } else {
        _result = null;
      } 
    } finally {
      // The cursor is closed and the pooled query released in finally, so both are freed even when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    } 
    return _result;
  }
  
  /**
   * Uses the same column mapping as getUserAccount but filters on visitor=1, returning the first
   * visitor row or null. Any change to the column list has to be made in both methods.
   */
  public AccountInfo getVisitorAccount() {
    AccountInfo _result;
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM account_info where visitor=1", 0);
    this.__db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.__db, _statement, false);
    try {
      int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      int _cursorIndexOfUcid = CursorUtil.getColumnIndexOrThrow(_cursor, "ucid");
      int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
      int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      int _cursorIndexOfLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "login_time");
      int _cursorIndexOfPlatformName = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_id");
      int _cursorIndexOfServiceTicket = CursorUtil.getColumnIndexOrThrow(_cursor, "service_ticket");
      int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      int _cursorIndexOfVisitorFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "visitor");
      if (_cursor.moveToFirst()) {
        AccountInfo _tmpResult = new AccountInfo();
        _tmpResult.setId(_cursor.getInt(_cursorIndexOfId));
        _tmpResult.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _tmpResult.setUcid(_cursor.getString(_cursorIndexOfUcid));
        _tmpResult.setName(_cursor.getString(_cursorIndexOfName));
        _tmpResult.setEmail(_cursor.getString(_cursorIndexOfEmail));
        _tmpResult.setMobile(_cursor.getString(_cursorIndexOfMobile));
        _tmpResult.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
        _tmpResult.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _tmpResult.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _tmpResult.setAge(_cursor.getString(_cursorIndexOfAge));
        _tmpResult.setArea(_cursor.getString(_cursorIndexOfArea));
        _tmpResult.setHeight(_cursor.getString(_cursorIndexOfHeight));
        _tmpResult.setWeight(_cursor.getString(_cursorIndexOfWeight));
        _tmpResult.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _tmpResult.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
        _tmpResult.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _tmpResult.setLoginTime(_cursor.getLong(_cursorIndexOfLoginTime));
        _tmpResult.setPlatformName(_cursor.getString(_cursorIndexOfPlatformName));
        _tmpResult.setPlatformId(_cursor.getInt(_cursorIndexOfPlatformId));
        _tmpResult.setServiceTicket(_cursor.getString(_cursorIndexOfServiceTicket));
        _tmpResult.setGender(_cursor.getString(_cursorIndexOfGender));
        _tmpResult.setVisitorFlag(_cursor.getInt(_cursorIndexOfVisitorFlag));
        _result = _tmpResult;
      } else {
        _result = null;
      } 
    } finally {
      _cursor.close();
      _statement.release();
    } 
    return _result;
  }
  

}
