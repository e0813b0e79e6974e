/*
 * Lazily builds two shared OkHttp clients that use one disk cache. The basic client logs request
 * lines with longer timeouts, and the body client logs full bodies with 15-second timeouts. Both
 * use the same application interceptors in the same order. OkHttp calls them in the order added,
 * so the logger sees requests after parameter rewriting, signing and encoding, and sees responses
 * before EncodingInterceptor decodes them. One cache rewriter instance per client also serves as
 * its network interceptor.
 */
package app.net.http2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import f.r.e.network.NetworkClient;
import f.r.e.network.NetworkLogger;
import app.packages.CommonUtils;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientHolder implements NetworkClient {
    /**
     * These fields are public and stay null until the matching getter first runs.
     */
    public static volatile OkHttpClient basicLogClient;
    public static volatile OkHttpClient bodyLogClient;
    /**
     * Only the synchronized getSharedCache reads or writes this field, so both clients share one
     * Cache object.
     */
    private static Cache sharedCache;

    private static synchronized Cache getSharedCache() {
        if (sharedCache == null) {
            // The limit is 1024 * 1024 * 100 = 104,857,600 bytes, stored under the app cache
            // directory in "HttpCache".
            sharedCache = new Cache(new File(CommonUtils.get().getCacheDir(), "HttpCache"), 1024 * 1024 * 100);
        }
        return sharedCache;
    }

    public static synchronized OkHttpClient getBasicClient() {
        // The getters and getSharedCache all lock the class, so each client is built at most once.
        // The inner null check repeats the outer one under that same lock.
        if (basicLogClient == null) {
            CacheRewriteInterceptor cacheControlInterceptor = new CacheRewriteInterceptor();
            Cache cache = getSharedCache();
            if (basicLogClient == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new NetworkLogger());
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Disk cache only, no internal cache
                builder.cache(cache);
                // The basic client allows 15 s to connect, 60 s to read and 120 s to write.
                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(60, TimeUnit.SECONDS);
                builder.writeTimeout(120, TimeUnit.SECONDS);
                builder.eventListenerFactory(PerfEventListener.LISTENER_FACTORY);
                builder.addInterceptor(new ParamModeInterceptor());
                builder.addInterceptor(new LanvoTorInterceptor());
                builder.addInterceptor(new EncodingInterceptor());
                builder.addInterceptor(logging);
                // As an application interceptor, it sees every call once, including cache hits. As
                // a network interceptor, it sees only requests that go to the network.
                builder.addInterceptor(cacheControlInterceptor);
                // The same cache interceptor instance is also registered through addNetworkInterceptor(...).
                builder.addNetworkInterceptor(cacheControlInterceptor);
                builder.retryOnConnectionFailure(true);
                basicLogClient = builder.build();
            }
        }
        return basicLogClient;
    }

    /**
     * This client is built the same way as getBasicClient, but logs bodies and uses 15 s for all
     * three timeouts.
     */
    public static synchronized OkHttpClient getBodyClient() {
        if (bodyLogClient == null) {
            CacheRewriteInterceptor cacheControlInterceptor = new CacheRewriteInterceptor();
            Cache cache = getSharedCache();
            if (bodyLogClient == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new NetworkLogger());
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Disk cache only, no internal cache
                builder.cache(cache);
                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(15, TimeUnit.SECONDS);
                builder.writeTimeout(15, TimeUnit.SECONDS);
                builder.eventListenerFactory(PerfEventListener.LISTENER_FACTORY);
                builder.addInterceptor(new ParamModeInterceptor());
                builder.addInterceptor(new LanvoTorInterceptor());
                builder.addInterceptor(new EncodingInterceptor());
                builder.addInterceptor(logging);
                builder.addInterceptor(cacheControlInterceptor);
                builder.addNetworkInterceptor(cacheControlInterceptor);
                builder.retryOnConnectionFailure(true);
                bodyLogClient = builder.build();
            }
        }
        return bodyLogClient;
    }
}
