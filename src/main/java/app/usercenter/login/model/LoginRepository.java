/*
 * Starts Facebook or Google logins through the shared login client and acts as that client's
 * LoginCallback, turning the outcome into LiveData updates. Each sign-in method sets loginState,
 * then calls login with this repository as the callback. onLoginSuccess resets the state and
 * publishes the account. onLoginError resets the state and posts an ErrorToastRunnable to the main
 * thread. The error resolver and the login client are created lazily on first use.
 */
package app.usercenter.login.model;

import com.uc.vidchat.R;
import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import account.login.flow.AccountManager2;
import account.login.listener.LoginCallback;
import app.account.manager.AccountState;
import app.packages.CommonUtils;
import app.feed.usercenter.ErrorMessageResolver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

/**
 * Login state and account data for the login screen. loginState is 1 while a Facebook login runs, 2
 * while a Google login runs (the platform ids of the login flow), and 0 after success or error.
 */
public final class LoginRepository implements LoginCallback {
    public final MutableLiveData<Integer> loginState = new MutableLiveData<>();
    public final MutableLiveData<AccountInfo> accountInfo = new MutableLiveData<>();
    /**
     * Built on first access; Kotlin's default lazy mode is synchronized, so each is created once
     * per repository.
     */
    public final Lazy errorHandlerLazy = kotlin.LazyKt.lazy(ErrorHandlerProvider.INSTANCE);
    public final Lazy loginClientLazy = kotlin.LazyKt.lazy(LoginClientProvider.INSTANCE);

    private ErrorMessageResolver getErrorHandler() {
        return (ErrorMessageResolver) this.errorHandlerLazy.getValue();
    }

    private AccountManager2 getLoginClient() {
        return (AccountManager2) this.loginClientLazy.getValue();
    }

    @Override
    public void onLoginSuccess(AccountInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
        // LiveData.setValue must run on the main thread, so the login client has to deliver these
        // callbacks there.
        this.loginState.setValue(Integer.valueOf(0));
        this.accountInfo.setValue(info);
    }

    public final void signInGoogle(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        AccountState accountState = new AccountState(null);
        accountState.platformId = 2;
        // The state is published before login starts, so observers mark the Google button even if
        // the client calls back at once.
        this.loginState.setValue(Integer.valueOf(2));
        getLoginClient().login(activity, accountState, this);
    }

    public final String getErrorMessage(long errorCode) {
        // Code 44444 skips the resolver and gets the generic message. Any code whose resolved text
        // is null or empty also gets the generic message.
        String message = errorCode != 44444 ? getErrorHandler().getErrorMessage(errorCode) : null;
        if (TextUtils.isEmpty(message)) {
            message = CommonUtils.get().getString(R.string.login_failed_generic);
        }
        if (message == null) {
            Intrinsics.throwNpe();
        }
        return message;
    }

    public final void signInFacebook(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        AccountState accountState = new AccountState(null);
        accountState.platformId = 1;
        this.loginState.setValue(Integer.valueOf(1));
        getLoginClient().login(activity, accountState, this);
    }

    @Override
    public void onLoginError(long errorCode) {
        this.loginState.setValue(Integer.valueOf(0));
        // The toast is scheduled through the RxAndroid main-thread scheduler rather than shown
        // inline.
        AndroidSchedulers.mainThread().scheduleDirect(new ErrorToastRunnable(this, errorCode));
    }
}
