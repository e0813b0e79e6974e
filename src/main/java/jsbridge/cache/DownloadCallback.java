package jsbridge.cache;

import com.uc.sdk.jallania.bundle.BundleMeta;

import app.packages.CommonUtils;
import app.net.http2.DownloadListener;
import app.jallania.JallaNia;

public class DownloadCallback implements DownloadListener {

    public final BundleDownloadManager manager;
    public final BundleMeta bundleMeta;

    public DownloadCallback(BundleDownloadManager manager, BundleMeta bundleMeta) {
        this.manager = manager;
        this.bundleMeta = bundleMeta;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(String path) {
        // mListener must be a JallaNia, or the cast throws. Nothing is forwarded without a
        // listener or a download URL.
        if (this.manager.mListener != null && CommonUtils.isNotEmpty(this.bundleMeta.downloadUrl)) {
            ((JallaNia) this.manager.mListener).onBundleDownloaded(bundleMeta, path);
        }
    }
}
