/*
 * Prefetches HTTP responses by URL so a later reader can take them from memory instead of waiting
 * on the network. preload() registers a record in loadingRecords and enqueues an OkHttp call.
 * doneLoading() moves the finished record into the LRU memoryCache and wakes any waiters.
 * getCache() hands out a finished response once, or, while the load is still running, a
 * PendingInputStream that blocks in waitForResponse() until the record is cached or its timeout
 * passes. A record's url String is also the monitor shared by doneLoading() and
 * PendingInputStream, so both must hold the same String object.
 */
package app.cache2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.uc.sdk.jallania.bundle.PreloadRecord;
import com.uc.sdk.jallania.bundle.ResponseRecord;
import com.uc.sdk.ulog.LogInternal;

import app.config2.DynamicConfig;
import app.net.http2.HttpClientHolder;
import jsbridge.cache.PreloadCallback;
import jsbridge.cache.SortedQueryKeyFactory;
import jallania.callback.CacheStore;
import okhttp3.Call;
import okhttp3.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class PreloadCache implements CacheStore {

    public static final String TAG = "b";

    /**
     * Stands in for the body of a response that is still loading; each call forwards to delegate
     * once it is set, and falls back to plain InputStream behaviour while it is null.
     */
    public static class PendingInputStream extends InputStream {

        /**
         * Held weakly, so the stream alone does not keep the cache reachable; once the cache is
         * collected, waitForResponse skips both lookups and ends on the fallback body.
         */
        public final WeakReference<PreloadCache> cacheRef;
        /**
         * The same String object as the record's url, used as the lock and wait/notify target that
         * doneLoading also uses.
         */
        public final String mUrl;
        public InputStream delegate;
        /**
         * Above zero when built by getCache, which only creates this stream for records with
         * timeout > 0; a zero here would make mUrl.wait block with no limit.
         */
        public final int timeoutMs;

        public PendingInputStream(PreloadCache cache, PreloadRecord record) {
            cacheRef = new WeakReference<>(cache);
            mUrl = record.url;
            timeoutMs = record.timeout;
        }

        /**
         * Does not wait: until available() or waitForResponse() has filled delegate this returns
         * -1, so callers must trigger the wait first.
         */
        @Override
        public int read() throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.read, url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                LogInternal.e(TAG, "pending input stream read failed!", null);
                return -1;
            }
            return delegate.read();
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.read[], url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                // With no delegate, InputStream's default calls read() once, gets -1 and reports
                // end of stream.
                return super.read(buffer, byteOffset, byteCount);
            }
            return delegate.read(buffer, byteOffset, byteCount);
        }

        @Override
        public synchronized void reset() throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.reset, url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                // Without a delegate, InputStream.reset throws an IOException because the base
                // class supports no mark; mark below is then a no-op.
                super.reset();
            } else {
                delegate.reset();
            }
        }

        @Override
        public synchronized void mark(int readlimit) {
            LogInternal.d(TAG, "==PendingInputStream.mark, url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                super.mark(readlimit);
            } else {
                delegate.mark(readlimit);
            }
        }

        @Override
        public long skip(long byteCount) throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.skip, url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                // The base skip reads through read(), which returns -1 at once, so it skips 0
                // bytes.
                return super.skip(byteCount);
            }
            return delegate.skip(byteCount);
        }

        @Override
        public void close() throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.close, url: " +mUrl+ " empty: " + (delegate == null), null);
            // Clearing delegate means a later available() goes back through waitForResponse and
            // another lookup.
            if (delegate != null) {
                delegate.close();
                delegate = null;
            }
        }

        @Override
        public boolean markSupported() {
            LogInternal.d(TAG, "==PendingInputStream.markSupported, url: " +mUrl+ " empty: " + (delegate == null), null);
            if (delegate == null) {
                return super.markSupported();
            }
            return delegate.markSupported();
        }

        @Override
        public int available() throws IOException {
            LogInternal.d(TAG, "==PendingInputStream.available, url: " +mUrl+ " empty: " + (delegate == null), null);
            // The only method that waits for the load, so a reader that calls available() before
            // reading gets either the real body or the fallback.
            waitForResponse();

            if (delegate == null) {
                return super.available();
            }
            return delegate.available();
        }

        // Blocks until the load finishes or the timeout passes; falls back to an error body.
        public final void waitForResponse() {
            if (delegate == null) {
                // The first lookup runs under the lock before waiting; doneLoading caches and
                // notifies while holding the same lock, so a result that arrived earlier is found
                // here and the timeout is not waited out.
                synchronized (mUrl) {
                    if (cacheRef != null && cacheRef.get() != null) {
                        // With false, getCache returns only a finished record and removes it from
                        // memoryCache, so this stream takes that response for itself.
                        ResponseRecord response = cacheRef.get().getCache(mUrl, false);
                        if (response != null) {
                            delegate = response.inputStream;
                        }
                    }
                    if (delegate == null) {
                        try {
                            // wait releases the lock so doneLoading can enter; it returns on
                            // notifyAll, on the timeout or spuriously, and every case falls
                            // through to one more lookup.
                            mUrl.wait(timeoutMs);
                        } catch (InterruptedException e) {
                            // An interrupt is handled like a timeout: the trace is printed and the
                            // second lookup still runs.
                            e.printStackTrace();
                        }

                        LogInternal.d(TAG, "pending timeout or notified, go on.", null);

                        if (cacheRef != null && cacheRef.get() != null) {
                            ResponseRecord response = cacheRef.get().getCache(mUrl, false);
                            if (response != null) {
                                delegate = response.inputStream;
                            }
                        }
                        if (delegate == null) {
                            // Reached when the load did not finish in time or the cache is gone,
                            // so readers get this fixed JSON body and not an empty stream.
                            delegate = new ByteArrayInputStream("{\"supercache\":{\"message\":\"\",\"code\":-100}}".getBytes());
                        }
                    }
                }
            }
        }
    }

    /**
     * Read once at construction; it caps memoryCache at that many entries, since LruCache counts
     * each entry as 1 by default, and sizes the loading map. LruCache throws
     * IllegalArgumentException for 0 or less.
     */
    public final int maxSize;
    /**
     * Finished records keyed by processed url; getCache removes an entry when it serves it, so
     * each cached response is handed out once.
     */
    public LruCache<String, PreloadRecord> memoryCache;
    /**
     * Records whose request is in flight, keyed by processed url; wrapped so single get, put and
     * remove calls are atomic across threads.
     */
    public Map<String, PreloadRecord> loadingRecords;

    public PreloadCache() {
        this.maxSize = DynamicConfig.get("super_cache_max_size", 60);
        memoryCache = new LruCache<>(maxSize);
        loadingRecords = Collections.synchronizedMap(new HashMap<String, PreloadRecord>(maxSize));
    }

    /**
     * After the url is dropped from loadingRecords, a later doneLoading for it logs and discards
     * the response. Waiting PendingInputStreams are not notified, so they run to their timeout and
     * then get the fallback body.
     */
    public void cancelLoading(String url, ResponseRecord recordResponse, long consume) {

        LogInternal.e(TAG, "==cancelLoading, url: " + url, null);

        loadingRecords.remove(url);

        int errorId = recordResponse.errorId;
    }

    /**
     * If the url is no longer loading, whether canceled or never preloaded, the response is
     * dropped.
     */
    public void doneLoading(String url, ResponseRecord recordResponse, long consume) {

        LogInternal.d(TAG, "==doneLoading, url: " + url + " consumes: " + consume, null);

        PreloadRecord preloadRecord = loadingRecords.get(url);

        if (preloadRecord != null) {
            // Locks the same String object PendingInputStream waits on; notifyAll must be called
            // while holding it or it throws IllegalMonitorStateException.
            synchronized (preloadRecord.url) {

                Map<String, String> headers = recordResponse.responseHeaders != null ?
                        recordResponse.responseHeaders : new HashMap<String, String>();
                // Stamps the response with uptime at completion, overwriting any server header of
                // that name.
                headers.put("X-JallaNia-Timestamp", String.valueOf(SystemClock.uptimeMillis()));

                recordResponse.responseHeaders = headers;

                // Replaces the placeholder ResponseRecord made in preload; streams already handed
                // out hold the placeholder and reach this one through getCache.
                preloadRecord.responseRecord = recordResponse;
                memoryCache.put(preloadRecord.url, preloadRecord);
                // Left loading until it is cached, so a reader in between finds it in one of the two.
                loadingRecords.remove(url);

                // Wakes up any PendingInputStream waiting on this url.
                preloadRecord.url.notifyAll();
            }
        } else {
            LogInternal.e(TAG, "already canceled, discard.", null);
        }

    }

    /**
     * Checks memoryCache first, then loadingRecords. Example: a finished url is removed and
     * returned with a fresh stream, so a second call for it returns null. A url still loading
     * gives null when waitForComplete is false or its timeout is 0. Callers must pass the url
     * already run through processUrl, because this method does not call it.
     */
    public ResponseRecord getCache(String url, boolean waitForComplete) {

        LogInternal.d(TAG, "==getCache, acceptPending: " + waitForComplete +" url: " + url, null);

        PreloadRecord record = null;
        if (null != (record = memoryCache.get(url)) &&
                record.responseRecord.data != null) {
            LogInternal.d(TAG, "WE'VE GOT IT! url: "+url, null);
            memoryCache.remove(url);
            // A new stream over data each time, so the reader starts at byte 0.
            record.responseRecord.inputStream = new ByteArrayInputStream(record.responseRecord.data);
            return record.responseRecord;
        } else if ((record = loadingRecords.get(url)) != null) {
            LogInternal.e(TAG, "still loading, url: " + url, null);

            if (waitForComplete) {
                // A timeout of 0 after preload's clamp yields null, not a stream that would wait
                // without limit.
                if (record.timeout > 0) {
                    // Still loading: hand out a stream that waits for the result.
                    record.responseRecord.inputStream = new PendingInputStream(this, record);
                    return record.responseRecord;
                }
            }
        }

        return null;
    }

    /**
     * A null record is logged and ignored, and a url already loading is skipped with the record
     * left unchanged. Otherwise this normalizes url and timeout, fills the request headers,
     * registers the record and enqueues the request.
     */
    public void preload(PreloadRecord record) {
        if (record == null) {
            LogInternal.e(TAG, "==preload, ERROR, record is null", null);
            return;
        }
        LogInternal.d(TAG, "==preload, url: " + record.url, null);
        // This result becomes the key for both maps and the request URL.
        String url = processUrl(record.url);

        LogInternal.d(TAG, "processed url: " + url, null);

        // A second preload of the same url while the first is in flight is ignored.
        if (loadingRecords.get(url) != null) {
            LogInternal.e(TAG, "already loading, return. url: " + url, null);
            return;
        }

        // Clamps to 0..10000 ms: -5 becomes 0 and 15000 becomes 10000.
        int timeout = Math.min(Math.max(record.timeout, 0), 10000);

        // Set before registration, so the String used as the lock is the one stored with the
        // record.
        record.url = url;
        record.timeout = timeout;

        {
            // JallaNia version headers.
            Map<String, String> headers = record.requestHeaders != null ?
                    record.requestHeaders : new HashMap<String, String>();
            // put overwrites any caller-supplied value under the same key.
            headers.put("X-JallaNia-Version", "0.1.0");
            headers.put("X-JallaNia-Seq", "0512418");
            record.requestHeaders = headers;
        }

        {
            Map<String, String> headers = record.requestHeaders != null ?
                    record.requestHeaders : new HashMap<String, String>();
            // Milliseconds since boot, taken when the request is built.
            headers.put("X-JallaNia-Timestamp", String.valueOf(SystemClock.uptimeMillis()));
            record.requestHeaders = headers;
        }

        {
            Map<String, String> headers = record.requestHeaders != null ?
                    record.requestHeaders : new HashMap<String, String>();
            String referer = record.referer;
            // TextUtils.isEmpty treats null and "" alike, so either adds no Referer.
            if (!TextUtils.isEmpty(referer)) {
                headers.put("Referer", referer);
            }
            record.requestHeaders = headers;
        }

        // Empty placeholder, so getCache can attach a PendingInputStream before the real response
        // exists.
        record.responseRecord = new ResponseRecord();

        // Registered before the call is enqueued, so doneLoading finds the record and a getCache
        // during the request sees it as loading.
        loadingRecords.put(url, record);

        // The concrete subclass must implement SortedQueryKeyFactory, or this cast throws
        // ClassCastException.
        SortedQueryKeyFactory factory = (SortedQueryKeyFactory) this;
        Request.Builder builder = new Request.Builder();
        builder.url(record.url);
        builder.addHeader("x-jallania", "hit");
        builder.addHeader("Access-Control-Expose-Headers", "x-jallania");
        // Lets code holding the Request get the record back with tag(Object.class).
        builder.tag(Object.class, record);

        if (record.requestHeaders != null) {
            // addHeader keeps duplicates, so a caller header that repeats a name added above is
            // sent twice.
            for (String key : record.requestHeaders.keySet()) {
                String value = record.requestHeaders.get(key);
                builder.addHeader(key, value);
            }
        }

        Request requestAsync = builder.build();
        Call call = HttpClientHolder.getBodyClient().newCall(requestAsync);
        // Asynchronous: preload returns at once, and the result arrives through PreloadCallback on
        // OkHttp's dispatcher threads.
        call.enqueue(new PreloadCallback(factory));
    }

    /**
     * Identity here; an override changes the keys, so getCache callers must use the same form.
     */
    public String processUrl(String url) {
        return url;
    }
}
