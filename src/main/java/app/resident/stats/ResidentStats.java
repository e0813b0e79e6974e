/*
 * flush always calls ProcessClient onRelease, logs an error and returns false; the key argument is
 * never read.
 */
package app.resident.stats;

import app.packages.CommonUtils;
import app.ipc.message.ProcessClient;

public class ResidentStats {
    public static boolean flush(String key) {
        ProcessClient.getInstance().onRelease();
        CommonUtils.logError("process_stat", "Statistician is null");
        return false;
    }
}
