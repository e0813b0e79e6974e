/*
 * Click listener that sends a view click to the profile edit activity's back handling, so it acts
 * like the system back button.
 */
package app.profile.avatar;

import android.view.View;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

public final class BackClickListener implements View.OnClickListener {
    public final ProfileEditActivity activity;

    public BackClickListener(ProfileEditActivity profileEditActivity) {
        this.activity = profileEditActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
