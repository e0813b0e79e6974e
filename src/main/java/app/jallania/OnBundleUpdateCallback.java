package app.jallania;

import app.cache2.BundleCache;
import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.jallania.bundle.BundleMeta;
import com.uc.sdk.ulog.LogInternal;

import jsbridge.cache.BundleDownloadManager;
import util.text.StringFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compares remoteBundles, the CMS bundle list, with the stored list it receives. It downloads new
 * or changed bundles and removes received entries that have no match.
 */
public class OnBundleUpdateCallback implements JallaNiaManager.BundleInfoListCallback {
    public final List remoteBundles;
    public final JallaNia jallaNia;

    public OnBundleUpdateCallback(JallaNia jallaNia, List remoteBundles) {
        this.jallaNia = jallaNia;
        this.remoteBundles = remoteBundles;
    }

    @Override
    public void onBundleInfoListReceived(List<BundleInfo> list) {
        // list must be non-null, because size() is called before any check.
        JallaNia cache = this.jallaNia;
        String tag = JallaNia.TAG;
        StringBuilder builder = StringFormatter.newBuilder("==onBundleInfoListReturn, onBundleUpdate, size: ");
        builder.append(list.size());
        LogInternal.d(tag, builder.toString(), null);
        // The referer cache is emptied on every callback, before either branch runs.
        cache.refererCache.evictAll();
        List remoteList = this.remoteBundles;
        // With remoteBundles null or empty, all downloads are cancelled, the response source is
        // cleared and every received bundle is removed from the store.
        if (remoteList == null || remoteList.size() == 0) {
            StringBuilder removeAllBuilder = StringFormatter.newBuilder("remote bundle list size is 0, remove all local bundles! list: ");
            removeAllBuilder.append(this.remoteBundles);
            LogInternal.d(tag, removeAllBuilder.toString(), null);
            ((BundleDownloadManager) this.jallaNia.downloader).cancelAll();
            ((BundleCache) this.jallaNia.responseSource).removeAll();
            this.jallaNia.bundleStore.removeBundles(list);
            return;
        }
        // Matched entries are taken out of list, so what remains there was recalled
        ArrayList toDownload = new ArrayList();
        // Example: remoteBundles {a v2, b v1} and list {a v1, c v1}. a is downloaded with list's
        // rank, b is downloaded with rank 0, and c is removed as recalled.
        Iterator remoteIt = this.remoteBundles.iterator();
        while (true) {
            boolean isNew = true;
            if (!remoteIt.hasNext()) {
                break;
            }
            BundleMeta bundleMeta = (BundleMeta) remoteIt.next();
            Iterator<BundleInfo> receivedIt = list.iterator();
            while (receivedIt.hasNext()) {
                BundleInfo next = receivedIt.next();
                // Matching is by module, and only the first match counts.
                if (bundleMeta.module.equals(next.module)) {
                    LogInternal.d(JallaNia.TAG, "found cs matched bundle: " + bundleMeta, null);
                    isNew = false;
                    if (!bundleMeta.version.equals(next.version)) {
                        StringBuilder versionBuilder = StringFormatter.newBuilder("version is not equal, local version: ");
                        versionBuilder.append(next.version);
                        LogInternal.d(tag, versionBuilder.toString(), null);
                        bundleMeta.rank = next.rank;
                        toDownload.add(bundleMeta);
                    }
                    // This mutates the caller's list. The break right after remove() keeps
                    // receivedIt from being advanced after the modification, which would throw
                    // ConcurrentModificationException on standard lists.
                    list.remove(next);
                    break;
                }
            }
            if (isNew) {
                LogInternal.d(JallaNia.TAG, "found new bundle: " + bundleMeta, null);
                // Bundles with no match in list start at rank 0.
                bundleMeta.rank = 0;
                toDownload.add(bundleMeta);
            }
        }
        Iterator downloadIt = toDownload.iterator();
        while (downloadIt.hasNext()) {
            BundleMeta bundleMeta = (BundleMeta) downloadIt.next();
            LogInternal.d(JallaNia.TAG, "start downloading bundle: " + bundleMeta, null);
            this.jallaNia.isEnabled();
            JallaNia current = this.jallaNia;
            BundleDownloadManager bundleDownloadManager = (BundleDownloadManager) current.downloader;
            JallaNiaManager jallaNiaManager = current.bundleStore;
            String rootPath = jallaNiaManager.mRootPath;
            String downloadPath = jallaNiaManager.toZipName(bundleMeta.module);
            bundleDownloadManager.startDownload(bundleMeta, rootPath, downloadPath);
        }
        ArrayList recalled = new ArrayList(list);
        Iterator recalledIt = recalled.iterator();
        while (recalledIt.hasNext()) {
            BundleInfo bundleInfo = (BundleInfo) recalledIt.next();
            LogInternal.d(JallaNia.TAG, "remove recalled bundle: " + bundleInfo, null);
            ((BundleDownloadManager) this.jallaNia.downloader).onBundleUpdated(bundleInfo);
            ((BundleCache) this.jallaNia.responseSource).remove(bundleInfo.module);
        }
        // Store removal runs only after each recalled bundle has been dropped from the downloader
        // and the response source.
        this.jallaNia.bundleStore.removeBundles(recalled);
    }
}
