package account.login.platform;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.request.UserProfile;
import app.account.login.service.AccountLoginService;
import account.login.flow.AccountManager2;
import account.login.listener.LoginCallback;
import app.account.manager.AccountCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared logic for providers: builds AccountInfo from a profile and reports results. A null
 * callback turns every notify call into a no-op.
 */
public abstract class BaseLoginPlatform implements LoginProvider {
    public final LoginCallback mCallback;
    public AccountLoginService ticketStore;

    /**
     * client must be an AccountManager2, since any other AccountCallback fails the cast. The
     * provider shares its ticket store.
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
     * The default does nothing; only providers that override it end a platform session.
     */
    @Override
    public void logout() {
    }

    /**
     * Copies the profile field by field and sets the visitor flag to 0. Status and login time are
     * left for notifySuccess.
     */
    public final AccountInfo buildAccountInfo(UserProfile loginData, int platformId, String platformName) {
        AccountInfo accountInfo = null;
        if (loginData != null) {
            if (platformName != null) {
                AccountInfo accountInfo2 = new AccountInfo();
                accountInfo2.setEmail(loginData.getEmail());
                accountInfo2.setName(loginData.getName());
                accountInfo2.setMobile(loginData.getMobile());
                accountInfo2.setBirthday(loginData.getBirthday());
                accountInfo2.setLanguage(loginData.getLanguage());
                accountInfo2.setDescription(loginData.getDescription());
                accountInfo2.setAvatarUrl(loginData.getAvatarUrl());
                accountInfo2.setAge(loginData.getAge());
                accountInfo2.setArea(loginData.getArea());
                accountInfo2.setHeight(loginData.getHeight());
                accountInfo2.setWeight(loginData.getWeight());
                accountInfo2.setUserId(loginData.getUserId());
                accountInfo2.setNickName(loginData.getNickName());
                accountInfo2.setUcid(loginData.getUcid());
                accountInfo2.setPlatformId(platformId);
                accountInfo2.setServiceTicket(loginData.getServiceTicket());
                accountInfo2.setPlatformName(platformName);
                accountInfo2.setGender(loginData.getGender());
                accountInfo2.setVisitorFlag(0);
                accountInfo = accountInfo2;
            } else {
                Intrinsics.checkNotNullParameter(null, "platformName");
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "loginData");
            throw null;
        }
        return accountInfo;
    }

    public final void notifySuccess(AccountInfo info) {
        if (info != null) {
            // 1 is the logged-in status; AccountLoadOnSubscribe resets it to 0 on logout. Login
            // time is taken when the result is reported.
            info.setStatus(1);
            info.setLoginTime(System.currentTimeMillis());
            LoginCallback mCallback = this.mCallback;
            if (mCallback != null) {
                mCallback.onLoginSuccess(info);
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "info");
            throw null;
        }
    }

    public final void notifyError(long exceptionCode) {
        LoginCallback mCallback = this.mCallback;
        if (mCallback != null) {
            mCallback.onLoginError(exceptionCode);
        }
    }
}
