/*
 * Handles the logout confirmation dialog. Both choices log a click under "toast_logout". Only
 * confirm then asks the view model to log out, and tracking happens first.
 */
package app.feed.usercenter;

import app.dialog.BaseDialogFragment;

import com.uc.vidchat.business.usercenter.UserCenterFragment;

public final class LogoutConfirmCallback extends BaseDialogFragment.DialogListenerAdapter<Void> {
    public final UserCenterFragment userCenterFragment;

    public LogoutConfirmCallback(UserCenterFragment userCenterFragment) {
        super();
        this.userCenterFragment = userCenterFragment;
    }

    @Override
    public void onConfirm() {
        UserCenterFragment.trackClick(userCenterFragment, "confirm", "toast_logout");
        UserCenterViewModel viewModel = UserCenterFragment.getViewModel(userCenterFragment);
        viewModel.logout();
    }

    @Override
    public void onCancel() {
        UserCenterFragment.trackClick(userCenterFragment, "stay", "toast_logout");
    }
}
