/*
 * Signs the stored account out when subscribed. It reads the stored account, decodes its encrypted
 * service ticket and ucid, sets its status to 0, logs out of the sign-in platform, and runs the
 * shared clearing statement in a transaction. It then emits the account once and completes.
 * AccountManager2.loadAccount subscribes it on the io scheduler, so the database work runs off the
 * main thread. LoadAccountObserver receives the emitted account and finishes the sign-out with the
 * server.
 */
package account.login.flow;

import android.content.Context;

import app.account.db.AccountDaoImpl;
import account.login.platform.FacebookLoginPlatform;
import account.login.platform.GoogleLoginProvider;
import account.login.platform.LoginProvider;
import account.login.platform.SmsLoginProvider;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.security2.SecureCipher.Codec;
import app.packages.CommonUtils;

import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class AccountLoadOnSubscribe<T> implements ObservableOnSubscribe<AccountInfo> {
    public final AccountManager2 accountManager;

    public AccountLoadOnSubscribe(AccountManager2 accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public final void subscribe(ObservableEmitter<AccountInfo> observableEmitter) {
        if (observableEmitter != null) {
            AccountDaoImpl accountDao = (AccountDaoImpl) AccountDatabase.Companion.getInstance().accountDao();
            AccountInfo persistAccountFromDatabase = accountDao.getUserAccount();
            // If no account is stored, a NullPointerException is thrown here; the create emitter
            // passes it to the observer's onError before any logout happens.
            if (persistAccountFromDatabase == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String serviceTicket = persistAccountFromDatabase.getServiceTicket();
            if (serviceTicket == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Stored values are base64 ciphertext and are decoded in place, so the emitted account
            // carries the plain ticket that LoadAccountObserver sends to logout.
            persistAccountFromDatabase.setServiceTicket(Codec.decryptFromBase64(serviceTicket));
            String ucid = persistAccountFromDatabase.getUcid();
            if (ucid == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            persistAccountFromDatabase.setUcid(Codec.decryptFromBase64(ucid));
            // Login stamps status 1 in notifySuccess; this in-memory 0 is the value later passed
            // to updateAccountStatus.
            persistAccountFromDatabase.setStatus(0);
            // Reuses the provider kept by the last login call; when none exists, for example after
            // a restart, one is rebuilt from the stored platform id.
            LoginProvider provider = accountManager.platformLogin;
            if (provider == null) {
                Context applicationContext = CommonUtils.get();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "ApplicationContext.get()");
                int platformId = persistAccountFromDatabase.getPlatformId();
                if (accountManager == null) {
                    Intrinsics.checkNotNullParameter(accountManager, "client");
                    throw null;
                }
                // Uses the same mapping as AccountManager2.login: 1 Facebook, 2 Google, 3 SMS,
                // anything else Facebook, so a stored id of 7 gets a Facebook provider. These
                // providers get a null callback, so their notify methods report nothing.
                switch (platformId) {
                    case 1:
                        provider = new FacebookLoginPlatform(applicationContext, accountManager, null);
                        break;
                    case 2:
                        provider = new GoogleLoginProvider(applicationContext, accountManager, null);
                        break;
                    case 3:
                        provider = new SmsLoginProvider(accountManager, null);
                        break;
                    default:
                        provider = new FacebookLoginPlatform(applicationContext, accountManager, null);
                }
            }
            // Platform logout runs before the database change; if it throws, the statement is
            // never run and the error goes to the observer.
            provider.logout();

            // Clear the login flag of the stored account inside a transaction
            accountDao.__db.assertNotSuspendingTransaction();
            // The shared statement must be released on every path, the error path and the success
            // path below.
            SupportSQLiteStatement statement = accountDao.__preparedStmtOfClearVisitorAccounts.acquire();
            // When the update throws, the catch ends the transaction without marking it
            // successful, so the change rolls back before the throwable is rethrown.
            accountDao.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                accountDao.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                accountDao.__db.endTransaction();
                accountDao.__preparedStmtOfClearVisitorAccounts.release(statement);
                throw e;
            }
            accountDao.__db.endTransaction();
            SharedSQLiteStatement sharedStatement = accountDao.__preparedStmtOfClearVisitorAccounts;
            sharedStatement.release(statement);


            observableEmitter.onNext(persistAccountFromDatabase);
            observableEmitter.onComplete();

            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }
}
