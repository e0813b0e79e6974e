package app.net.http2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import f.r.e.network.NetworkClient;
import f.r.e.network.NetworkLogger;
import app.packages.CommonUtils;
import p.I;

/**
 * Holds two lazily built shared clients that differ only in log level (BASIC or BODY) and
 * timeouts. Both use the same interceptor order and a 100 MB disk cache in "HttpCache".
 */
public class HttpClientHolder implements NetworkClient {
    public static I basicLogClient;
    public static I bodyLogClient;

    public static I getBasicClient() {
        if (basicLogClient == null) {
            CacheRewriteInterceptor cacheControlInterceptor = new CacheRewriteInterceptor();
            // 1024 * 1024 * 100 = 104,857,600 bytes.
            p.f_2 cache = new p.f_2(new File(CommonUtils.get().getCacheDir(), "HttpCache"), 1024 * 1024 * 100);
            if (basicLogClient == null) {
                p.b.a_2 logging = new p.b.a_2(new NetworkLogger());
                logging.a(p.b.a_2.a_3.BASIC);
                I.a_2 builder = new I.a_2();
                // Disk cache only, no internal cache
                builder.KNa = cache;
                builder.tnd = null;
                // Timeouts for this client are 15, 60 and 120 seconds.
                builder.b(15, TimeUnit.SECONDS);
                builder.c(60, TimeUnit.SECONDS);
                builder.d(120, TimeUnit.SECONDS);
                builder.a(PerfEventListener.LISTENER_FACTORY);
                // Interceptors are added in this order: param mode, uc param, encoding, logging,
                // then cache rewriting, so logging comes after encoding.
                builder.a(new ParamModeInterceptor());
                builder.a(new LanvoTorInterceptor());
                builder.a(new EncodingInterceptor());
                builder.a(logging);
                builder.a(cacheControlInterceptor);
                // The same cache interceptor instance is also registered through b(...).
                builder.b(cacheControlInterceptor);
                builder.jpd = true;
                basicLogClient = new I(builder);
            }
        }
        return basicLogClient;
    }

    public static I getBodyClient() {
        if (bodyLogClient == null) {
            CacheRewriteInterceptor cacheControlInterceptor = new CacheRewriteInterceptor();
            p.f_2 cache = new p.f_2(new File(CommonUtils.get().getCacheDir(), "HttpCache"), 1024 * 1024 * 100);
            if (bodyLogClient == null) {
                p.b.a_2 logging = new p.b.a_2(new NetworkLogger());
                logging.a(p.b.a_2.a_3.BODY);
                I.a_2 builder = new I.a_2();
                // Disk cache only, no internal cache
                builder.KNa = cache;
                builder.tnd = null;
                // Every timeout here is 15 seconds, unlike the basic client.
                builder.b(15, TimeUnit.SECONDS);
                builder.c(15, TimeUnit.SECONDS);
                builder.d(15, TimeUnit.SECONDS);
                builder.a(PerfEventListener.LISTENER_FACTORY);
                builder.a(new ParamModeInterceptor());
                builder.a(new LanvoTorInterceptor());
                builder.a(new EncodingInterceptor());
                builder.a(logging);
                builder.a(cacheControlInterceptor);
                builder.b(cacheControlInterceptor);
                builder.jpd = true;
                bodyLogClient = new I(builder);
            }
        }
        return bodyLogClient;
    }
}
