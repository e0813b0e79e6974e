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
 * Compares localBundles with the received list. It downloads new or changed bundles and removes
 * received entries that have no match.
 */
public class OnBundleUpdateCallback implements JallaNiaManager.BundleInfoListCallback {
    public final List localBundles;
    public final JallaNia jallaNia;

    public OnBundleUpdateCallback(JallaNia jallaNia, List list) {
        this.jallaNia = jallaNia;
        this.localBundles = list;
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
        List localBundles2 = this.localBundles;
        // With localBundles null or empty, all downloads are cancelled, the response source is
        // cleared and every received bundle is removed from the store.
        if (localBundles2 == null || localBundles2.size() == 0) {
            StringBuilder builder2 = StringFormatter.newBuilder("remote bundle list size is 0, remove all local bundles! list: ");
            builder2.append(this.localBundles);
            LogInternal.d(tag, builder2.toString(), null);
            ((BundleDownloadManager) this.jallaNia.downloader).cancelAll();
            ((BundleCache) this.jallaNia.responseSource).removeAll();
            this.jallaNia.bundleStore.removeBundles(list);
            return;
        }
        // Matched entries are taken out of list, so what remains there was recalled
        ArrayList toDownload = new ArrayList();
        // Example: localBundles {a v2, b v1} and list {a v1, c v1}. a is downloaded with list's
        // rank, b is downloaded with rank 0, and c is removed as recalled.
        Iterator it = this.localBundles.iterator();
        while (true) {
            boolean isNew = true;
            if (!it.hasNext()) {
                break;
            }
            BundleMeta bundleMeta = (BundleMeta) it.next();
            Iterator<BundleInfo> it2 = list.iterator();
            while (it2.hasNext()) {
                BundleInfo next = it2.next();
                // Matching is by module, and only the first match counts.
                if (bundleMeta.module.equals(next.module)) {
                    LogInternal.d(JallaNia.TAG, "found cs matched bundle: " + bundleMeta, null);
                    isNew = false;
                    if (!bundleMeta.version.equals(next.version)) {
                        StringBuilder builder3 = StringFormatter.newBuilder("version is not equal, local version: ");
                        builder3.append(next.version);
                        LogInternal.d(tag, builder3.toString(), null);
                        bundleMeta.rank = next.rank;
                        toDownload.add(bundleMeta);
                    }
                    // This mutates the caller's list. The break right after remove() keeps it2
                    // from being advanced after the modification, which would throw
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
        Iterator it3 = toDownload.iterator();
        while (it3.hasNext()) {
            BundleMeta bundleMeta2 = (BundleMeta) it3.next();
            LogInternal.d(JallaNia.TAG, "start downloading bundle: " + bundleMeta2, null);
            this.jallaNia.isEnabled();
            JallaNia current = this.jallaNia;
            BundleDownloadManager bundleDownloadManager = (BundleDownloadManager) current.downloader;
            JallaNiaManager jallaNiaManager = current.bundleStore;
            String rootPath = jallaNiaManager.mRootPath;
            String downloadPath = jallaNiaManager.toZipName(bundleMeta2.module);
            bundleDownloadManager.startDownload(bundleMeta2, rootPath, downloadPath);
        }
        ArrayList recalled = new ArrayList(list);
        Iterator it4 = recalled.iterator();
        while (it4.hasNext()) {
            BundleInfo bundleInfo = (BundleInfo) it4.next();
            LogInternal.d(JallaNia.TAG, "remove recalled bundle: " + bundleInfo, null);
            ((BundleDownloadManager) this.jallaNia.downloader).onBundleUpdated(bundleInfo);
            ((BundleCache) this.jallaNia.responseSource).remove(bundleInfo.module);
        }
        // Store removal runs only after each recalled bundle has been dropped from the downloader
        // and the response source.
        this.jallaNia.bundleStore.removeBundles(recalled);
    }
}
