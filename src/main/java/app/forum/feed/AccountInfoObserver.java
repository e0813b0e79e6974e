/*
 * Forwards each account emission into the view model's account LiveData.
 */
package app.forum.feed;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.observer.SafeObserver;

public final class AccountInfoObserver extends SafeObserver {
    public final ForumViewModel viewModel;

    public AccountInfoObserver(ForumViewModel forumViewModel) {
        this.viewModel = forumViewModel;
    }

    @Override
    public void onNext(Object o) {
        AccountInfo accountInfo = (AccountInfo) o;
        // setValue needs the main thread, which the view model's observeOn provides.
        this.viewModel.getAccountInfo().setValue(accountInfo);
    }
}
