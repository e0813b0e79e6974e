/*
 * Shared base for sign-in providers. It takes the manager's ticket store, turns a server user
 * profile into an AccountInfo, and reports results to an optional callback. Subclass observers
 * reach buildAccountInfo through a mapper, then call notifySuccess or notifyError on the main
 * thread.
 */
package account.login.platform;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.request.UserProfile;
import app.account.login.service.AccountLoginService;
import account.login.flow.AccountManager2;
import account.login.listener.LoginCallback;
import app.account.manager.AccountCallback;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseLoginPlatform implements LoginProvider {
    /**
     * May be null, as with providers that AccountLoadOnSubscribe builds only to log out; the
     * notify methods then report nothing.
     */
    public final LoginCallback mCallback;
    public AccountLoginService ticketStore;

    /**
     * The client must be the flow AccountManager2, because the cast makes any other
     * AccountCallback throw ClassCastException. A null client throws before either field is set.
     */
    public BaseLoginPlatform(AccountCallback client, LoginCallback callback) {
        if (client != null) {
            mCallback = callback;
            ticketStore = ((AccountManager2) client).ticketStore;
        } else {
            Intrinsics.checkNotNullParameter(null, "client");
            throw null;
        }
    }

    /**
     * Does nothing by default; the Facebook provider overrides it to sign out of the SDK.
     */
    @Override
    public void logout() {
    }

    /**
     * Copies the profile fields one to one, takes the platform id and name from the arguments
     * rather than the profile, and sets visitor flag 0. Both arguments must be non-null, otherwise
     * it throws.
     */
    public final AccountInfo buildAccountInfo(UserProfile loginData, int platformId, String platformName) {
        if (loginData != null) {
            if (platformName != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setEmail(loginData.getEmail());
                accountInfo.setName(loginData.getName());
                accountInfo.setMobile(loginData.getMobile());
                accountInfo.setBirthday(loginData.getBirthday());
                accountInfo.setLanguage(loginData.getLanguage());
                accountInfo.setDescription(loginData.getDescription());
                accountInfo.setAvatarUrl(loginData.getAvatarUrl());
                accountInfo.setAge(loginData.getAge());
                accountInfo.setArea(loginData.getArea());
                accountInfo.setHeight(loginData.getHeight());
                accountInfo.setWeight(loginData.getWeight());
                accountInfo.setUserId(loginData.getUserId());
                accountInfo.setNickName(loginData.getNickName());
                accountInfo.setUcid(loginData.getUcid());
                accountInfo.setPlatformId(platformId);
                accountInfo.setServiceTicket(loginData.getServiceTicket());
                accountInfo.setPlatformName(platformName);
                accountInfo.setGender(loginData.getGender());
                accountInfo.setVisitorFlag(0);
                return accountInfo;
            } else {
                Intrinsics.checkNotNullParameter(null, "platformName");
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "loginData");
            throw null;
        }
    }

    public final void notifySuccess(AccountInfo info) {
        if (info != null) {
            // Status 1 and the current time in milliseconds are set before the callback, so
            // AccountManager2 saves the account with them.
            info.setStatus(1);
            info.setLoginTime(System.currentTimeMillis());
            if (this.mCallback != null) {
                this.mCallback.onLoginSuccess(info);
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "info");
            throw null;
        }
    }

    public final void notifyError(long exceptionCode) {
        if (this.mCallback != null) {
            this.mCallback.onLoginError(exceptionCode);
        }
    }
}
