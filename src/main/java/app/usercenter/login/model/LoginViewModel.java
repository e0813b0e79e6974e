/*
 * View model for the login screen that hands sign-in calls and LiveData access to a lazily created
 * LoginRepository and checks whether the Play Store is installed. checkGooglePlayAvailable starts
 * an Rx pipeline in which PlayStoreInstalledSource queries the package manager on an io thread.
 * GooglePlayAvailableObserver then posts the result to googlePlayAvailable, the same LiveData that
 * the method returns. Activity results go straight to the platform login held by the shared login
 * client.
 */
package app.usercenter.login.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import account.login.flow.AccountManager2;
import account.login.platform.LoginProvider;
import app.account.manager.LoginClientFactory;
import app.packages.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

public final class LoginViewModel extends AndroidViewModel {
    public final Lazy repositoryLazy = kotlin.LazyKt.lazy(LoginRepositoryProvider.INSTANCE);
    public final MutableLiveData<Boolean> googlePlayAvailable = new MutableLiveData<>();

    public final LoginRepository getRepository() {
        return (LoginRepository) this.repositoryLazy.getValue();
    }

    /**
     * Returns the repository's own LiveData, so observers here see the updates made by its login
     * callbacks.
     */
    public final MutableLiveData<AccountInfo> getAccountInfo() {
        return getRepository().accountInfo;
    }

    public final MutableLiveData<Integer> getLoginState() {
        return getRepository().loginState;
    }

    public LoginViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "app");
    }

    public final void signInGoogle(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        getRepository().signInGoogle(activity);
    }

    public final void signInFacebook(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        getRepository().signInFacebook(activity);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Read from the factory singleton rather than from the repository; if no platform login is
        // set, the result is dropped.
        LoginProvider loginProvider = ((AccountManager2) LoginClientFactory.Companion.getInstance()).platformLogin;
        if (loginProvider != null) {
            loginProvider.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public final PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            Context context = CommonUtils.get();
            Intrinsics.checkExpressionValueIsNotNull(context, "ApplicationContext.get()");
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final MutableLiveData<Boolean> checkGooglePlayAvailable() {
        // Each call subscribes again and runs a new check; the result arrives asynchronously, so
        // at return the LiveData still holds the previous value or none.
        Observable.create(new PlayStoreInstalledSource(this)).subscribeOn(Schedulers.io()).subscribe(new GooglePlayAvailableObserver(this));
        return this.googlePlayAvailable;
    }
}
