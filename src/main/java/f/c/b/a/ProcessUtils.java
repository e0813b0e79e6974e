package f.c.b.a;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Process helper of the startup-task framework.
 */
public final class ProcessUtils {
    /**
     * Whether the calling process is the app's main one (its name is the package name).
     */
    public static boolean isInMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
