/*
 * Observer that forwards each AccountInfo value, including the null that AccountInfoSubscriber
 * sets on error, to UserCenterFragment.updateLoginState so the fragment can refresh its login
 * display.
 */
package app.feed.usercenter;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.usercenter.UserCenterFragment;

/** The event that occurs when the account information changes. */
public final class AccountInfoObserver implements Observer<AccountInfo> {
    public final UserCenterFragment userCenterFragment;

    @Override
    public void onChanged(AccountInfo accountInfo) {
        UserCenterFragment.updateLoginState(userCenterFragment, accountInfo);
    }

    public AccountInfoObserver(UserCenterFragment userCenterFragment) {
        this.userCenterFragment = userCenterFragment;
    }
}
