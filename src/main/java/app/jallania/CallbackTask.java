/*
 * Runnable that hands a stored bundle list to a BundleInfoListCallback when run, and does nothing
 * when the callback is null. The manager argument is not stored.
 */
package app.jallania;

import java.util.List;

public class CallbackTask implements Runnable {
    public final JallaNiaManager.BundleInfoListCallback callback;
    public final List bundles;

    public CallbackTask(JallaNiaManager jallaNiaManager, JallaNiaManager.BundleInfoListCallback callback, List list) {
        this.callback = callback;
        this.bundles = list;
    }

    @Override
    public void run() {
        JallaNiaManager.BundleInfoListCallback bundleInfoListCallback = this.callback;
        if (bundleInfoListCallback != null) {
            bundleInfoListCallback.onBundleInfoListReceived(this.bundles);
        }
    }
}
