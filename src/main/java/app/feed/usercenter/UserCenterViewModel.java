/*
 * Account state for the user center. Account streams from AccountManager2 are observed on the main
 * thread and turned into LiveData. Each subscription is added to one CompositeDisposable, which
 * onCleared clears. The constructor's relay subscription and getAccountInfo's login stream share
 * one subscriber, so both write into the same accountLiveData.
 */
package app.feed.usercenter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.observer.SafeObserver;
import app.account.manager.AccountManager2;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.usercenter.login.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public final class UserCenterViewModel extends AndroidViewModel {

    /**
     * Null until getAccountInfo first runs. Before that, AccountInfoSubscriber drops the relay's
     * emissions.
     */
    public MutableLiveData<AccountInfo> accountLiveData;
    public final SafeObserver<AccountInfo> accountObserver = new AccountInfoSubscriber(this);
    private final CompositeDisposable disposables = new CompositeDisposable();

    public UserCenterViewModel(Application application) {
        super(application);
        // doOnSubscribe stores each Disposable when the subscription starts. subscribe(Observer)
        // returns nothing, so this is the only way onCleared can cancel it.
        AccountManager2.Companion.getInstance().accountRelay
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(accountObserver);
    }

    /** 打开登录页 */
    public final void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /** 获取账户信息，只在第一次创建 */
    public final MutableLiveData<AccountInfo> getAccountInfo() {
        // Only the first call creates the LiveData and subscribes to the login stream. Later calls
        // return the same instance.
        if (accountLiveData == null) {
            accountLiveData = new MutableLiveData<>();
            AccountManager2.Companion.getInstance().observeLoginAccount()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(ExtrasSetter.INSTANCE)
                        .doOnSubscribe(disposables::add)
                        .subscribe(accountObserver);
        }
        return accountLiveData;
    }

    /** 监听并返回头像Url地址。*/
    public final MutableLiveData<String> loadAvatarUrl() {
        // Every call makes a new LiveData and a new subscription, so repeated calls add
        // subscriptions until onCleared.
        MutableLiveData<String> avatarLiveData = new MutableLiveData<>();
        AccountManager2.Companion.getInstance().observeVisitorAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new AvatarUrlSubscriber(avatarLiveData));
        return avatarLiveData;
    }

    /** 用户退出登录。*/
    public final void logout() {
        AccountManager2.resetLoginClient(AccountManager2.getInstance());
    }

    @Override
    protected void onCleared() {
        // Clearing stops every subscription added above, so no stream writes to LiveData after the
        // view model is gone.
        disposables.clear();
        super.onCleared();
    }
}
