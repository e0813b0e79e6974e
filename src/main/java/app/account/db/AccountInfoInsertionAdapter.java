/*
 * Supplies the insert SQL for account_info and binds the 22 properties of an AccountInfo to its
 * placeholders. AccountDaoImpl.insert acquires a statement, calls bind, executes it, and releases
 * it.
 */
package app.account.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

public class AccountInfoInsertionAdapter extends EntityInsertionAdapter<AccountInfo> {
  public AccountInfoInsertionAdapter(AccountDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }
  
  @Override
  public String createQuery() {
    // INSERT OR REPLACE turns a conflict on the id primary key or on the unique ucid index into a
    // replacement of the old row. nullif(?, 0) turns an id of 0 into NULL, which makes SQLite
    // assign the next autoincrement id; any other id is stored as given.
    return "INSERT OR REPLACE INTO `account_info`(`id`,`user_id`,`ucid`,`name`,`email`,`mobile`,`birthday`,`language`,`description`,`age`,`area`,`height`,`weight`,`nick_name`,`avatar_url`,`status`,`login_time`,`platform_type`,`platform_id`,`service_ticket`,`gender`,`visitor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  
  }
  
  /**
   * Placeholder positions follow the column list in createQuery exactly, from 1 for id to 22 for
   * visitor, so adding or reordering a column means changing both. Absent nullable strings are
   * bound as SQL NULL, and the numeric properties are always bound with bindLong.
   */
  @Override
  public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
    // id is bound as is; the nullif in the SQL is what maps 0 to a new id.
    stmt.bindLong(1, value.getId());
    if (value.getUserId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUserId());
    }
    if (value.getUcid() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getUcid());
    }
    if (value.getName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getName());
    }
    if (value.getEmail() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getEmail());
    }
    if (value.getMobile() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getMobile());
    }
    if (value.getBirthday() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getBirthday());
    }
    if (value.getLanguage() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getLanguage());
    }
    if (value.getDescription() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getDescription());
    }
    if (value.getAge() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getAge());
    }
    if (value.getArea() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getArea());
    }
    if (value.getHeight() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getHeight());
    }
    if (value.getWeight() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.getWeight());
    }
    if (value.getNickName() == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.getNickName());
    }
    if (value.getAvatarUrl() == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.getAvatarUrl());
    }
    // status, login_time and platform_id are bound directly, since their columns are NOT NULL.
    stmt.bindLong(16, value.getStatus());
    stmt.bindLong(17, value.getLoginTime());
    // platformName is stored in the platform_type column.
    if (value.getPlatformName() == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.getPlatformName());
    }
    stmt.bindLong(19, value.getPlatformId());
    if (value.getServiceTicket() == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, value.getServiceTicket());
    }
    if (value.getGender() == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, value.getGender());
    }
    stmt.bindLong(22, value.getVisitorFlag());
  }
}
