package app.account.db;

/**
 * The insert and the queries that AccountDaoImpl runs.
 */
public interface AccountDao {
    long insert(com.uc.vidchat.business.account.core.data.source.local.AccountInfo account);

    com.uc.vidchat.business.account.core.data.source.local.AccountInfo getUserAccount();

    com.uc.vidchat.business.account.core.data.source.local.AccountInfo getVisitorAccount();
}
