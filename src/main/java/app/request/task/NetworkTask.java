/*
 * Sends one HTTP request through a retry loop and reports the result once, to the listener held in
 * the shared TaskState. Each send opens a new connection. It adds an If-None-Match header from the
 * cache entry's etag, then reads the whole body into memory. A 304 with a cache entry is turned
 * into a 200 carrying the cached headers and data. Reporting goes through finish, which flips the
 * shared isDone flag so only one finisher reports. cancel sets a flag and disconnects the open
 * connection from another thread.
 */
package app.request.task;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;

import app.cache.CacheTypes;
import app.net.channel.aidl.NetworkListener;
import app.net.repeat.RequestConfig;
import app.request.entity.CallbackWrapper;
import net.valsarex.stat.RequestStatistic;
import net.valsarex.util.StatusText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends the request of the shared state, retrying a failed connection up to maxRetryTime times,
 * and hands the response code, the body and the finish event to the request's listener. The
 * first of this task and the timeout task to finish wins.
 */
public class NetworkTask implements CancelableTask {
    public final TaskState state;
    public final CacheTypes.CacheEntry cacheEntry;
    /**
     * Volatile because cancel is called from another thread while run is looping or blocked in a
     * read.
     */
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;

    public NetworkTask(TaskState state, CacheTypes.CacheEntry cacheEntry) {
        this.state = state;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        RequestConfig config = state.config;
        IOException failure = null;
        // Runs at most maxRetryTime + 1 sends, so maxRetryTime 2 gives attempts 0, 1 and 2. The
        // loop stops early once cancelled, or once isDone shows that another finisher got there
        // first.
        for (int attempt = 0; attempt <= config.maxRetryTime && !cancelled && !state.isDone.get(); attempt++) {
            try {
                send(config);
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        // A cancelled task reports nothing. If the loop ended because isDone was already set,
        // finish's compareAndSet fails and nothing is reported either. failure is null when no
        // attempt ran.
        if (!cancelled) {
            finish(-201, failure == null ? null : failure.getMessage());
        }
    }

    private void send(RequestConfig config) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getUrlString()).openConnection();
        // Published before the blocking calls, so cancel can disconnect it and make a pending read
        // throw.
        connection = conn;
        try {
            conn.setConnectTimeout(config.timeout);
            conn.setReadTimeout(config.readTimeout);
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (cacheEntry != null && cacheEntry.etag != null) {
                conn.setRequestProperty("If-None-Match", cacheEntry.etag);
            }
            int code = conn.getResponseCode();
            Map<String, List<String>> headers = conn.getHeaderFields();
            String message = conn.getResponseMessage();
            // Codes 400 and up are read from the error stream, which may be null, leaving the body
            // empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            // A 304 without a cache entry is passed on unchanged as 304.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cacheEntry != null) {
                // The cached copy is still current, so it is the response, as if sent again.
                code = HttpURLConnection.HTTP_OK;
                headers = cacheEntry.responseHeaders;
                message = null;
                body.write(cacheEntry.data, 0, cacheEntry.data.length);
            }
            // The cast requires state.listener to be a CallbackWrapper.
            NetworkListener listener = ((CallbackWrapper) state.listener).listener;
            if (listener != null && !state.isDone.get()) {
                try {
                    listener.onResponseCode(code, new ParcelableHeader(code, headers));
                    // One progress event carries the whole body; an empty body sends no data
                    // event.
                    if (body.size() > 0) {
                        listener.onDataReceived(new DefaultProgressEvent(1, body.size(), body.size(), body.toByteArray()));
                    }
                } catch (RemoteException ignored) {
                }
            }
            finish(code, message);
        } finally {
            // Runs even when a read throws, and that IOException goes back to run for the next
            // attempt.
            conn.disconnect();
        }
    }

    private void finish(int code, String desc) {
        // Only the first caller, this task or the timeout, gets past this, so the finish event is
        // sent at most once.
        if (state.isDone.compareAndSet(false, true)) {
            state.cancelTimeout();
            RequestStatistic rs = state.config.statistic;
            rs.statusCode = code;
            // Without a description, the text comes from StatusText for the code, as for -201 with
            // no exception message.
            rs.msg = desc == null ? StatusText.getMessage(code) : desc;
            rs.rspEnd = System.currentTimeMillis();
            ((CallbackWrapper) state.listener).onFinish(new DefaultFinishEvent(code, rs.msg, rs));
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Read once into a local so the null check and the disconnect act on the same connection.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
