/*
 * Observer that hands each non-empty avatar URL string to ProfileEditActivity.onAvatarUrlChanged
 * for its activity.
 */
package app.profile.avatar;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

public final class ProfileNameObserver implements Observer {
    public final ProfileEditActivity activity;

    public ProfileNameObserver(ProfileEditActivity profileEditActivity) {
        this.activity = profileEditActivity;
    }

    @Override
    public void onChanged(Object obj) {
        String avatarUrl = (String) obj;
        // TextUtils.isEmpty is true for both null and "", so neither reaches the activity.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ProfileEditActivity.onAvatarUrlChanged(this.activity, avatarUrl);
        }
    }
}
