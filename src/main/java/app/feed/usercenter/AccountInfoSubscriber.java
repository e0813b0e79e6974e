/*
 * Rx subscriber that copies account emissions into UserCenterViewModel.accountLiveData and clears
 * it on error. Until getAccountInfo has created that LiveData, the field is null and emissions are
 * dropped. setValue needs the main thread, which the view model's observeOn(mainThread) provides.
 */
package app.feed.usercenter;

import androidx.lifecycle.MutableLiveData;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

/** The account information change event sliced by RX. */
public final class AccountInfoSubscriber extends SafeObserver<AccountInfo> {
    public final UserCenterViewModel userCenterViewModel;

    @Override
    public void onNext(AccountInfo t) {
        MutableLiveData<AccountInfo> accountLiveData = userCenterViewModel.accountLiveData;
        if (accountLiveData != null) {
            accountLiveData.setValue(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        MutableLiveData<AccountInfo> accountLiveData = userCenterViewModel.accountLiveData;
        if (accountLiveData != null) {
            // Setting null rather than leaving the old value means observers show no account after
            // a failure.
            accountLiveData.setValue(null);
        }
    }

    public AccountInfoSubscriber(UserCenterViewModel userCenterViewModel) {
        super();
        this.userCenterViewModel = userCenterViewModel;
    }
}
