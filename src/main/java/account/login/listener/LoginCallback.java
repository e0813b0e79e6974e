/*
 * Receives a login result: the built account on success, or a numeric error code on failure.
 */
package account.login.listener;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

public abstract interface LoginCallback {
    public abstract void onLoginSuccess(AccountInfo accountInfo);

    public abstract void onLoginError(long exceptionCode);
}
