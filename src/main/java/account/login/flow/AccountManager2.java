/*
 * Coordinates sign-in and sign-out. login picks a platform provider by id, keeps it and the
 * caller's callback, and starts the platform flow. The provider reports back through
 * onLoginSuccess or onLoginError, which persist the account on the io scheduler and forward the
 * result to the caller's callback. SaveAccountObserver and LoadAccountObserver then notify the
 * account change listener on the main thread. loadAccount runs the stored-account sign-out
 * pipeline and reuses the provider kept by the last login when there is one.
 */
package account.login.flow;

import android.app.Activity;
import android.content.Context;

import app.account.login.service.AccountLoginService;
import account.login.listener.AccountChangeListener;
import account.login.listener.LoadAccountRequest;
import account.login.listener.LoginCallback;
import app.account.manager.ILoginClient;
import app.account.manager.AccountState;
import account.login.platform.FacebookLoginPlatform;
import account.login.platform.GoogleLoginProvider;
import account.login.platform.LoginProvider;
import account.login.platform.SmsLoginProvider;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class AccountManager2 implements ILoginClient, LoginCallback {
    /**
     * Every provider shares this one instance, because BaseLoginPlatform takes it from here.
     */
    public final AccountLoginService ticketStore;
    public final AccountChangeListener accountChangeListener;
    /**
     * Set by each login call and replaced by the next; AccountLoadOnSubscribe reads it to log out
     * of the same platform.
     */
    public LoginProvider platformLogin;
    /**
     * Holds the caller's callback from the latest login; it stays null until login is called, and
     * until then the forwarding methods do nothing.
     */
    public LoginCallback loginCallback;

    public AccountManager2(AccountChangeListener mAccountChangeListener) {
        if (mAccountChangeListener != null) {
            accountChangeListener = mAccountChangeListener;
        } else {
            Intrinsics.checkNotNullParameter(null, "mAccountChangeListener");
            throw null;
        }
        ticketStore = new AccountLoginService();
    }

    public void login(Activity loginActivity, AccountState params, LoginCallback listener) {
        if (params == null) {
            Intrinsics.checkNotNullParameter(params, "params");
            throw null;
        }
        if (listener == null) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            throw null;
        }
        // With no activity the call returns before the listener is stored, so neither the provider
        // nor the callback changes.
        if (loginActivity == null) {
            return;
        }
        loginCallback = listener;
        Context applicationContext = loginActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "loginActivity.applicationContext");
        int platformId = params.platformId;
        if (applicationContext == null) {
            Intrinsics.checkNotNullParameter(applicationContext, "context");
            throw null;
        }
        // Id 1 selects Facebook, 2 Google and 3 SMS; any other value, such as 0, falls back to
        // Facebook. Each provider gets this object as both client and callback, so its results
        // come back here.
        switch (platformId) {
            case 1:
                platformLogin = new FacebookLoginPlatform(applicationContext, this, this);
                break;
            case 2:
                platformLogin = new GoogleLoginProvider(applicationContext, this, this);
                break;
            case 3:
                platformLogin = new SmsLoginProvider(this, this);
                break;
            default:
                platformLogin = new FacebookLoginPlatform(applicationContext, this, this);
        }

        LoginProvider loginProvider = platformLogin;
        if (loginProvider == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        loginProvider.startLogin(loginActivity, params);
    }

    @Override
    public void onLoginSuccess(AccountInfo info) {
        if (info == null) {
            Intrinsics.checkNotNullParameter(info, "info");
            throw null;
        }
        // The save is not awaited, so the caller's callback below fires before the account is
        // persisted. A later save failure reaches that same callback as onLoginError with code 0.
        Observable.create(new SaveAccountOnSubscribe(this, info)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveAccountObserver(this));
        LoginCallback loginCallback = this.loginCallback;
        if (loginCallback != null) {
            if (loginCallback == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            loginCallback.onLoginSuccess(info);
        }
    }

    /**
     * Despite its name, this pipeline signs the stored account out; see AccountLoadOnSubscribe and
     * LoadAccountObserver.
     */
    public void loadAccount(LoadAccountRequest requestValue) {
        Observable.create(new AccountLoadOnSubscribe(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoadAccountObserver(this));
    }

    /**
     * Delegates to the app-wide account manager singleton, a different class with the same simple
     * name.
     */
    public final void saveAccount(AccountInfo accountInfo) {
        app.account.manager.AccountManager2.getInstance().persistAccount(accountInfo);
    }

    @Override
    public void onLoginError(long exceptionCode) {
        LoginCallback loginCallback = this.loginCallback;
        if (loginCallback != null) {
            if (loginCallback == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            loginCallback.onLoginError(exceptionCode);
        }
    }
}
