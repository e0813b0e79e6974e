/*
 * Runnable that unpacks one bundle into targetPath by calling the manager's unpackBundleSync on
 * whatever thread executes it. The caller picks that thread by choosing where to post the task.
 */
package app.jallania;

import com.uc.sdk.jallania.bundle.BundleMeta;

public class SaveBundleTask implements Runnable {
    public final BundleMeta bundleMeta;
    public final JallaNiaManager jallaNiaManager;
    public final String targetPath;

    public SaveBundleTask(JallaNiaManager jallaNiaManager, BundleMeta bundleMeta, String targetPath) {
        this.jallaNiaManager = jallaNiaManager;
        this.bundleMeta = bundleMeta;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        this.jallaNiaManager.unpackBundleSync(this.bundleMeta, this.targetPath);
    }
}
