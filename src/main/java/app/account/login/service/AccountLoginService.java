/*
 * Runs SMS and third-party logins and logout against AccountApi, turning each raw login result
 * into an RxJava stream. Login calls run on the IO scheduler and are flat-mapped through a mapper
 * that calls back into toLoginObservable. That method emits the user profile on success or a
 * LoginException with the server code on failure. Logout is fire-and-forget: its result is mapped
 * to a Boolean and handed to LogoutObserver on the Android main thread.
 */
package app.account.login.service;

import account.login.listener.LoadAccountRequest;
import app.account.request.SmsLoginRequest;
import app.account.request.ThirdPartyLoginRequest;
import app.account.request.UserProfile;
import f.r.e.network.RetrofitManager;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import com.uc.vidchat.model.api.ServiceHost;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

public final class AccountLoginService {
    /**
     * Set once in the constructor, so every call made by one instance goes through the same API
     * proxy.
     */
    public final AccountApi apiService;

    public AccountLoginService() {
        AccountApi service = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("login_host_url", "https://login.example/")).create(AccountApi.class);
        // The Kotlin null check throws if Retrofit returned null, so apiService is never null
        // after construction.
        Intrinsics.checkNotNullExpressionValue(service, "RetrofitManager.getRetro\u2026ntApiService::class.java)");
        this.apiService = service;
    }

    /**
     * Both arguments are required; if either is null, the Kotlin check throws before any network
     * call is made.
     */
    public final Observable<UserProfile> loginWithThirdParty(String platformName, String token) {
        if (platformName == null) {
            Intrinsics.checkNotNullParameter(platformName, "platformName");
            throw null;
        } else if (token != null) {
            // 388 is the biz id sent with every account request
            Observable<UserProfile> observable = this.apiService.loginWithThirdPartyAccount(System.currentTimeMillis(), 388, new ThirdPartyLoginRequest(platformName, token)).subscribeOn(Schedulers.io()).flatMap(new ThirdPartyLoginMapper<Object, Object>(this), false, Integer.MAX_VALUE);
            Intrinsics.checkNotNullExpressionValue(observable, "mApiService.loginWithThi\u2026servable(ucLoginResult) }");
            return observable;
        } else {
            Intrinsics.checkNotNullParameter(null, "token");
            throw null;
        }
    }

    public final Observable<UserProfile> loginWithSms(String mobile, String loginCode) {
        if (mobile == null) {
            Intrinsics.checkNotNullParameter(mobile, "mobile");
            throw null;
        } else if (loginCode != null) {
            Observable<UserProfile> observable = this.apiService.loginWithSmsCode(System.currentTimeMillis(), 388, new SmsLoginRequest(mobile, loginCode)).subscribeOn(Schedulers.io()).flatMap(new SmsLoginMapper<Object, Object>(this), false, Integer.MAX_VALUE);
            Intrinsics.checkNotNullExpressionValue(observable, "mApiService.loginWithSms\u2026servable(ucLoginResult) }");
            return observable;
        } else {
            Intrinsics.checkNotNullParameter(null, "loginCode");
            throw null;
        }
    }

    /**
     * The success check is deferred until subscription; LoginResultEmitter turns a failed result
     * into a LoginException carrying its code.
     */
    public final Observable<UserProfile> toLoginObservable(UCLoginResult<UserProfile> uCLoginResult) {
        Observable<UserProfile> observable = Observable.create(new LoginResultEmitter(uCLoginResult));
        Intrinsics.checkNotNullExpressionValue(observable, "Observable.create { emit\u2026)\n            }\n        }");
        return observable;
    }

    /**
     * The ticket is required. The stream is subscribed inside this method, so callers get no
     * handle on the outcome.
     */
    public final void logout(LoadAccountRequest loadAccountRequest, String st) {
        if (st != null) {
            // The stream moves to the main thread only for LogoutObserver, so a failed logout
            // reaches its onError there.
            this.apiService.logout(System.currentTimeMillis(), 388, st).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(LogoutMapper.INSTANCE, false, Integer.MAX_VALUE).observeOn(AndroidSchedulers.mainThread()).subscribe(new LogoutObserver());
        } else {
            Intrinsics.checkNotNullParameter(null, "st");
            throw null;
        }
    }
}
