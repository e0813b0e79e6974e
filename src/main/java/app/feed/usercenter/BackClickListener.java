/*
 * Click listener that makes the host activity handle back. When the fragment is detached,
 * getActivity is null and the click is ignored.
 */
package app.feed.usercenter;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.uc.vidchat.business.usercenter.UserCenterFragment;

/** Click on the back button to go back. */
public final class BackClickListener implements View.OnClickListener {
    public final UserCenterFragment userCenterFragment;

    public BackClickListener(UserCenterFragment userCenterFragment) {
        this.userCenterFragment = userCenterFragment;
    }

    @Override
    public final void onClick(View v) {
        ComponentActivity activity = userCenterFragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
