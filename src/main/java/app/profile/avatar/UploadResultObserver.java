/*
 * Reacts to a result code from the profile update: the progress indicator is hidden first, then
 * 20000 shows a saved toast and closes the activity.
 */
package app.profile.avatar;

import com.uc.vidchat.R;
import androidx.lifecycle.Observer;

import app.base.toast.ToastUtil;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

public final class UploadResultObserver implements Observer<Long> {
    public final ProfileEditActivity activity;

    public UploadResultObserver(ProfileEditActivity profileEditActivity) {
        this.activity = profileEditActivity;
    }

    @Override
    public void onChanged(Long code) {
        ProfileEditActivity.setProgressVisible(this.activity, false);
        // 20000 is posted when the profile update succeeded
        if (code == null || code.longValue() != 20000) {
            // Any other code, such as 4 or 40098, goes to showUpdateError and the activity stays
            // open.
            ProfileEditActivity.showUpdateError(this.activity, code.longValue());
            return;
        }
        ToastUtil.INSTANCE.showToast(R.string.profile_saved);
        this.activity.finish();
    }
}
