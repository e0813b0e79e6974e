/*
 * Reusable statement that deletes every account_info row whose visitor column is 0; Room can reuse
 * the compiled statement across calls.
 */
package app.account.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class ClearVisitorAccountsStatement extends SharedSQLiteStatement {
  public ClearVisitorAccountsStatement(AccountDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }
  
  @Override
  public String createQuery() {
    return "DELETE FROM account_info where visitor=0";
  }
}
