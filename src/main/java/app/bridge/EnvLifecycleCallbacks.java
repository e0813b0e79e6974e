package app.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.hook.focus.ActivityCallbacks;
import app.packages.CommonUtils;
import common.thread.TaskExecutor;

/**
 * Registered by CommonUtils.initDebugBridge: every created activity has its intent checked for
 * a debug-bridge link (scheme "dws.", method "bridge_debug") off the main thread, since the ack
 * request goes over the network; when that sets a log URL the launcher activity is opened.
 */
public class EnvLifecycleCallbacks extends ActivityCallbacks {

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        if (activity.getIntent() == null || activity.getIntent().getData() == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CommonUtils.handleDebugBridge(activity, savedInstanceState);
                    if (CommonUtils.applogUrl != null) {
                        CommonUtils.launchMainActivity();
                    }
                } catch (Throwable e) {
                    Log.e("DebugBridge", "parse error", e);
                }
            }
        });
    }
}
