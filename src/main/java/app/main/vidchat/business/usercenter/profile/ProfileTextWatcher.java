package app.main.vidchat.business.usercenter.profile;

import android.text.Editable;
import android.text.TextWatcher;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

/**
 * Watches the name and bio fields: each edit re-checks whether the profile can be saved.
 */
public final class ProfileTextWatcher implements TextWatcher {
    public final ProfileEditActivity activity;

    public ProfileTextWatcher(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSaveEnabled();
    }
}
