/*
 * Runnable that logs and then deletes the directory at dirPath through CommonUtils.deleteFile, on
 * whatever thread executes it. The manager argument is not kept.
 */
package app.jallania;

import app.util.CommonUtils;
import com.uc.sdk.ulog.LogInternal;

import util.text.StringFormatter;

public class DeleteDirTask implements Runnable {
    public final String dirPath;

    public DeleteDirTask(JallaNiaManager jallaNiaManager, String dirPath) {
        this.dirPath = dirPath;
    }

    @Override
    public void run() {
        LogInternal.d(JallaNiaManager.TAG, StringFormatter.newBuilder("==deleting dir: ").append(this.dirPath).toString(), null);
        CommonUtils.deleteFile(this.dirPath);
    }
}
