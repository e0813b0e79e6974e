/*
 * Waits for a true completion value, then leaves the launch screen for the next activity and
 * records the "launch_end" time.
 */
package app.launch;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.main.WebHomeActivity;

import app.attribution.ColdBootTracker;

import kotlin.jvm.internal.Intrinsics;

public final class LaunchObserver<T> implements Observer {

    private final LaunchActivity activity;

    public LaunchObserver(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object completed) {
        Intrinsics.checkExpressionValueIsNotNull(completed, "completed");
        // A false value is ignored, so the screen stays until true arrives; a value that is not a
        // Boolean fails the cast.
        if ((Boolean) completed) {
            Intent intent;
            // Unless the logo was clicked, WebHomeActivity opens; otherwise DebugActivity opens.
            if (!activity.openDebug) {
                intent = new Intent(activity, WebHomeActivity.class);
            } else {
                intent = new Intent(activity, DebugActivity.class);
            }
            activity.startActivity(intent);
            // Finishing the launch activity means pressing back on the next screen does not return
            // here.
            activity.finish();
            ColdBootTracker.INSTANCE.markTime("launch_end");
        }
    }
}
