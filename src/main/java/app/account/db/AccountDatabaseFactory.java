/*
 * Zero-argument function that builds the account.db Room database from the application context
 * returned by CommonUtils.get(). Each invoke call runs build() again and produces a new database
 * object; nothing is cached here.
 */
package app.account.db;

import androidx.room.Room;

import app.packages.CommonUtils;

import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 账号Database工厂类
 */
public final class AccountDatabaseFactory extends Lambda<AccountDatabase> implements Function0<AccountDatabase> {
  public static final AccountDatabaseFactory INSTANCE = new AccountDatabaseFactory();

  public AccountDatabaseFactory()
  {
    super(0);
  }

  @Override public final AccountDatabase invoke() {
    return (AccountDatabase) Room.databaseBuilder(CommonUtils.get(),
        AccountDatabase.class, "account.db").build();
  }
}
