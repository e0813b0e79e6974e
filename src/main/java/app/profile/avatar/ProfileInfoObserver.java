/*
 * LiveData observer that passes every AccountInfo value, null included, to
 * ProfileEditActivity.updateProfileFields for the activity of its ProfileEditInitializer.
 */
package app.profile.avatar;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

public final class ProfileInfoObserver<T> implements Observer {
    public final ProfileEditInitializer initializer;

    public ProfileInfoObserver(ProfileEditInitializer profileEditInitializer) {
        this.initializer = profileEditInitializer;
    }

    @Override
    public void onChanged(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        // The activity is read from the initializer on each change rather than kept here.
        ProfileEditActivity.updateProfileFields(this.initializer.activity, accountInfo);
    }
}
