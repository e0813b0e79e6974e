/*
 * Keeps one bundle per module and serves its files as WebView responses. When the configured
 * file-entry limit is positive, cacheBundle and remove post tasks to a single worker thread. Those
 * tasks load each file of a bundle into an LRU cache of byte records, or evict them, and they run
 * in posting order. getResponse reads from that memory cache or falls back to opening the file,
 * then buildResponse wraps the record with its type, headers and status. Cache entries are keyed
 * by file name alone, not by module.
 */
package app.cache2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.WebResourceResponse;

import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.jallania.bundle.FileInfo;
import com.uc.sdk.jallania.bundle.ResponseRecord;
import com.uc.sdk.ulog.LogInternal;

import app.packages.CommonUtils;
import app.config2.DynamicConfig;
import jallania.callback.Listener;
import core.util.HandlerWorkerThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BundleCache<R> implements Listener<R> {
    public final static String TAG;
    static {
        final String tag = "a";
        TAG = tag;
    }

    /**
     * Zero or less turns the memory cache off: no load or evict tasks are posted, and every
     * response is read straight from its file.
     */
    public final int maxFileEntries;
    public final HandlerWorkerThread worker;
    public Map<String, BundleInfo> bundles;
    public LruCache<String, ResponseRecord> responseCache;

    public BundleCache() {
        maxFileEntries = DynamicConfig.get("super_cache_max_file_entry", 0);
        worker = new HandlerWorkerThread(TAG);
        bundles = new ConcurrentHashMap<>();
        // LruCache requires a positive size, even when file caching is disabled
        final int maxEntries = maxFileEntries <= 0 ? 1 : maxFileEntries;
        responseCache = new LruCache<>(maxEntries);
    }

    public void cacheBundle(BundleInfo bundle) {
        // Only bundles with a positive rank or cache type 1 are kept, and a null resource map is
        // rejected because both worker tasks iterate it.
        if (bundle.rank > 0 || bundle.cacheType == 1) {
            if (bundle.resMap == null) {
                return;
            }
            // The bundle is registered before its files are loaded, so until the task has run,
            // getResponse misses the memory cache and reads from disk.
            bundles.put(bundle.module, bundle);
            if (maxFileEntries > 0) {
                worker.mHandler.post(new CacheTask(bundle));
            }
        }
    }

    /**
     * Skips null and invalid entries and those with cache type -1. It keeps the current bundle
     * when the incoming one is the same instance or has the same version, and replaces it when the
     * version differs. For example, current 1.0 and incoming 1.1 posts a RemoveTask for 1.0 and
     * then a CacheTask for 1.1, which the worker runs in that order. Modules absent from the list
     * are left untouched.
     */
    public void populate(List<BundleInfo> bundleLayers) {
        LogInternal.d(TAG, "==populate, list size: " + bundleLayers.size(), null);
        long begin = SystemClock.uptimeMillis();
        for (BundleInfo bundleInfo : bundleLayers) {
            if (bundleInfo == null || !bundleInfo.valid || bundleInfo.cacheType == -1) {
                LogInternal.d(TAG, "==populate, bundle is null / not valid, bundle: " + bundleInfo, null);
            } else {
                LogInternal.d(TAG, "==populate, bundle: " + bundleInfo, null);
                BundleInfo oldBundle = bundles.get(bundleInfo.module);
                if (bundleInfo == oldBundle) {
                    continue;
                }
                if (oldBundle != null) {
                    boolean equalVersion = TextUtils.equals(bundleInfo.version, oldBundle.version);
                    if (equalVersion) {
                        continue;
                    }
                    LogInternal.d(TAG, "==remove, bundle: " + oldBundle, null);
                    remove(oldBundle.module);
                }

                cacheBundle(bundleInfo);
            }
        }
        LogInternal.d(TAG, "populate bundles consumes: " + (SystemClock.uptimeMillis() - begin), null);
    }

    /**
     * The task is posted with the old bundle object before the map entry is dropped, so the worker
     * still has its file list to evict.
     */
    public void remove(String module) {
        BundleInfo oldBundle = bundles.get(module);
        if (oldBundle != null) {
            if (maxFileEntries > 0) {
                worker.mHandler.post(new RemoveTask(oldBundle));
            }
            bundles.remove(module);
        }
    }

    public void removeAll() {
        LogInternal.d(TAG, "==removeAll", null);
        Set<String> keys = bundles.keySet();
        for (String key : keys) {
            remove(key);
        }
    }

    /**
     * Returns null for an empty file name, or when neither the cache nor the file yields a record.
     * A miss streams the file and does not add it to the cache, since only CacheTask fills it.
     */
    public R getResponse(String url, BundleInfo bundle, FileInfo fileInfo) {
        if (TextUtils.isEmpty(fileInfo.name)) {
            return null;
        }
        ResponseRecord record = responseCache.get(fileInfo.name);
        if (record != null) {
            LogInternal.i(TAG, "return from file cache : " + url, null);
            // Cached records are shared, so each hit gets a fresh stream over the stored bytes; a
            // stream left from an earlier hit would already be consumed.
            record.inputStream = new ByteArrayInputStream(record.data);
        } else {
            LogInternal.i(TAG, "return from file : " + url, null);
            record = this.readRecord(bundle, fileInfo, false);
        }

        if (record != null) {
            return buildResponse(url, record);
        }

        return null;
    }

    /**
     * Returns null when the record or its stream is null. A missing mime type becomes empty and a
     * missing encoding becomes UTF-8.
     */
    public R buildResponse(String url, ResponseRecord responseRecord) {
        WebResourceResponse response = null;
        if (responseRecord != null && responseRecord.inputStream != null) {
            LogInternal.d(TAG, "building resource responseRecord : " + url, null);
            String mimeType = "";
            if (!TextUtils.isEmpty(responseRecord.mimeType)) {
                mimeType = responseRecord.mimeType;
            }

            String encoding = "UTF-8";
            if (!TextUtils.isEmpty(responseRecord.encoding)) {
                encoding = responseRecord.encoding;
            }
            response = new WebResourceResponse(mimeType, encoding, responseRecord.inputStream);
            Map<String, String> jallaNiaHeaders = responseRecord.responseHeaders;
            if (jallaNiaHeaders == null) {
                jallaNiaHeaders = new HashMap<>();
            }
            // Headers are written into the record's own map, so a cached record carries them into
            // later responses; putting the same keys again only overwrites them.
            jallaNiaHeaders.put("X-JallaNia-Version", "0.1.0");
            jallaNiaHeaders.put("X-JallaNia-Seq", "0512418");
            responseRecord.responseHeaders = jallaNiaHeaders;
            Map<String, String> originHeaders = responseRecord.responseHeaders;
            if (originHeaders == null) {
                originHeaders = new HashMap<>();
            }
            originHeaders.put("Access-Control-Allow-Origin", "*");
            responseRecord.responseHeaders = originHeaders;
            Map<String, String> extraHeaders = new HashMap();
            extraHeaders.put("x-jallania", "hit");
            // Lets page scripts read the x-jallania header on cross-origin responses.
            extraHeaders.put("Access-Control-Expose-Headers", "x-jallania");
            responseRecord.responseHeaders.putAll(extraHeaders);
            response.setResponseHeaders(responseRecord.responseHeaders);
            // The status is set only when there is a reason phrase. If the platform rejects the
            // code, the error is logged and the response keeps its default status.
            if (!TextUtils.isEmpty(responseRecord.reasonPhrase)) {
                try {
                    response.setStatusCodeAndReasonPhrase(responseRecord.statusCode, responseRecord.reasonPhrase);
                } catch (Throwable throwable) {
                    CommonUtils.logErrorWithStack(TAG, "error while setting status code and reason", throwable);
                }
            }
        }
        return (R) response;
    }

    /**
     * Resolves the file as the bundle path plus the file name. Returns null if the file is
     * missing, not a regular file, unreadable or cannot be opened. withData true reads all bytes
     * for caching, while false opens a stream for one response.
     */
    public final ResponseRecord readRecord(BundleInfo bundle, FileInfo fileInfo, boolean withData) {
        File file = new File(bundle.path, fileInfo.name);
        ResponseRecord record = null;
        if (file.exists() && file.isFile() && file.canRead()) {
            try {
                LogInternal.d(TAG, "building resource responseRecord,  file :" + file.getAbsolutePath(), null);
                record = new ResponseRecord();
                record.mimeType = fileInfo.mimeType;
                record.encoding = fileInfo.encoding;
                record.responseHeaders = CommonUtils.addJallaNiaHeaders(record.responseHeaders, bundle, fileInfo);
                if (withData) {
                    record.data = app.util.CommonUtils.readFileBytes(file);
                } else {
                    record.inputStream = new FileInputStream(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return record;
    }

    /**
     * Evicts each file name listed in the bundle from the memory cache.
     */
    private class RemoveTask implements Runnable {
        public final BundleInfo bundle;

        public RemoveTask(BundleInfo bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            Collection<FileInfo> fileInfos = bundle.resMap.values();
            for (FileInfo fileInfo : fileInfos) {
                responseCache.remove(fileInfo.name);
            }
        }
    }

    /**
     * Loads each file of the bundle into the memory cache as bytes, skipping names already cached
     * and files that cannot be read.
     */
    private class CacheTask implements Runnable {
        public final BundleInfo bundle;

        public CacheTask(BundleInfo bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            Collection<FileInfo> fileInfos = bundle.resMap.values();
            for (FileInfo fileInfo : fileInfos) {
                ResponseRecord responseRecord = responseCache.get(fileInfo.name);
                if (responseRecord == null) {
                    responseRecord = readRecord(bundle, fileInfo, true);
                    if (responseRecord != null) {
                        LogInternal.d(TAG, "==CacheBundleRunnable, file: " + fileInfo.name, null);
                        responseCache.put(fileInfo.name, responseRecord);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate it while bundles change.
     */
    public List<BundleInfo> getBundles() {
        return new ArrayList<>(bundles.values());
    }
}
