/*
 * Forwards each AccountInfo item from an Rx stream into the view model's accountInfo LiveData, so
 * lifecycle observers of that LiveData always see the newest account data.
 */
package app.profile.avatar;

import androidx.lifecycle.MutableLiveData;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import kotlin.jvm.internal.Intrinsics;

public final class AccountInfoSubscriber extends SafeObserver {
    public final AvatarViewModel viewModel;

    public AccountInfoSubscriber(AvatarViewModel avatarViewModel) {
        this.viewModel = avatarViewModel;
    }

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo != null) {
            // The field is still null until getAccountInfo has run.
            MutableLiveData accountInfoLive = this.viewModel.accountInfo;
            if (accountInfoLive != null) {
                // setValue is LiveData's main-thread setter, so this subscriber must receive items
                // on the main thread; a null view-model field throws instead of dropping the item.
                accountInfoLive.setValue(accountInfo);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(accountInfo, "t");
            throw null;
        }
    }
}
