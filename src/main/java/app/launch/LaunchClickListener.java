/*
 * Any click sets the launch activity's openDebug flag, which LaunchObserver reads to choose
 * DebugActivity over WebHomeActivity.
 */
package app.launch;

import android.view.View;

import com.uc.vidchat.business.boot.LaunchActivity;

public final class LaunchClickListener implements View.OnClickListener {

    private final LaunchActivity activity;

    public LaunchClickListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openDebug = true;
    }
}
