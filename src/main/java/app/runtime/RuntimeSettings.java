package app.runtime;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's runtime, as CommonUtils.mInstance: its settings, the bridge that receives event
 * bytes (an app.process.bridge.NotifyBridge), its process count and the tags of the subprocesses
 * it started.
 */
public class RuntimeSettings {
    public Object bridge;
    public final Context context;
    private final SettingsConfig settingsConfig = new SettingsConfig();
    private final List<String> subprocessTags = new ArrayList<>();

    public RuntimeSettings(Context context, Object bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    /**
     * The running processes of this app (same uid); 1 when the system tells none.
     */
    public int getProcessCount() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am != null ? am.getRunningAppProcesses() : null;
        int count = 0;
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.uid == Process.myUid()) {
                    count++;
                }
            }
        }
        return Math.max(count, 1);
    }

    public void handleThrowable(Throwable throwable) {
        Log.e("RuntimeSettings", "unhandled", throwable);
    }

    public SettingsConfig getSettingsConfig() {
        return settingsConfig;
    }

    public int getLogLevel() {
        return settingsConfig.logLevel;
    }

    public synchronized void newSubprocessTag(String tag) {
        if (tag != null && !subprocessTags.contains(tag)) {
            subprocessTags.add(tag);
        }
    }

    public synchronized List<String> getSubprocessTags() {
        return new ArrayList<>(subprocessTags);
    }
}
