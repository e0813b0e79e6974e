package account.login.listener;

/**
 * Has no methods; AccountManager2 users cast it to AccountManager before calling
 * updateAccountStatus.
 */
public interface AccountChangeListener {
}
