/*
 * Runs CommonUtils.handleDebugBridge on an activity and its saved bundle, logs the resulting
 * applogUrl, and launches the main activity only when that URL is set. Any throwable is logged
 * rather than thrown to the caller.
 */
package app.wings.env;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import app.packages.CommonUtils;

public class DebugBridgeTask implements Runnable {
    public final Activity activity;
    public final Bundle bundle;

    public DebugBridgeTask(Application.ActivityLifecycleCallbacks bridgeOwner, Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        try {
            CommonUtils.handleDebugBridge(this.activity, this.bundle);
            Log.d("DebugBridge", "bridge debug url = " + CommonUtils.applogUrl);
            if (CommonUtils.applogUrl != null) {
                CommonUtils.launchMainActivity();
            }
        } catch (Throwable e) {
            Log.e("DebugBridge", "parse error", e);
        }
    }
}
