package app.jallania;

import com.uc.sdk.jallania.bundle.BundleInfo;

import java.util.List;

/**
 * Reads the bundle infos on the executing thread, then hands them with the callback to
 * postBundleInfoListReturn.
 */
public class GetBundlesTask implements Runnable {
    public final JallaNiaManager.BundleInfoListCallback callback;
    public final JallaNiaManager jallaNiaManager;

    public GetBundlesTask(JallaNiaManager jallaNiaManager, JallaNiaManager.BundleInfoListCallback bundleInfoListCallback) {
        this.jallaNiaManager = jallaNiaManager;
        this.callback = bundleInfoListCallback;
    }

    @Override
    public void run() {
        List<BundleInfo> bundleInfos = this.jallaNiaManager.getBundleInfos();
        JallaNiaManager manager = this.jallaNiaManager;
        manager.postBundleInfoListReturn(this.callback, bundleInfos);
    }
}
