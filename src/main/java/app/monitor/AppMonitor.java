package app.monitor;

import java.io.File;

/**
 * Monitor switch of the push channel process: init prepares its files directory (filesDir, set by
 * the caller first), and the monitor counts as enabled once that directory is usable.
 */
public final class AppMonitor {
    public static volatile String filesDir;

    private static volatile boolean enabled;

    public static synchronized void init() {
        if (filesDir == null) {
            enabled = false;
            return;
        }
        File dir = new File(filesDir);
        enabled = (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
