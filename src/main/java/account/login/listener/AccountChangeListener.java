package account.login.listener;

/**
 * Has no methods; its users in account.login.flow cast it to app.account.manager.AccountManager2
 * before calling updateAccountStatus.
 */
public interface AccountChangeListener {
}
