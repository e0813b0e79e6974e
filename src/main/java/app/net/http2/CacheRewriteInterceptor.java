package app.net.http2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.packages.CommonUtils;
import app.device.DeviceInfo;
import okhttp3.CacheControl;
import okhttp3.internal.http.RealInterceptorChain;

public class CacheRewriteInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = ((RealInterceptorChain) chain).request();

        if (CommonUtils.isNotEmpty(request.headers().get("enable_cache_rewrite"))) {
            // When offline, rewrite the cache headers so the cached response is used
            Request.Builder builder;
            if (!DeviceInfo.isNetworkAvailable()) {
                builder = request.newBuilder();
                builder.removeHeader("enable_cache_rewrite");
                // FORCE_CACHE sets only-if-cached with the largest max-stale, so any cached copy
                // is accepted however stale, and the network is not used.
                String cacheControl = CacheControl.FORCE_CACHE.toString();
                if (cacheControl.isEmpty()) {
                    builder.removeHeader("Cache-Control");
                } else {
                    builder.header("Cache-Control", cacheControl);
                }
            } else {
                builder = request.newBuilder();
                builder.removeHeader("enable_cache_rewrite");
            }

            Request networkRequest = builder.build();

            try {
                RealInterceptorChain realChain = (RealInterceptorChain) chain;
                Response networkResponse = realChain.proceed(networkRequest);
                // Network state is checked again here, so it can differ from the check made before
                // sending. When online, the response carries the request's own Cache-Control
                // directives.
                if (DeviceInfo.isNetworkAvailable()) {
                    String requestCacheControl = networkRequest.cacheControl().toString();
                    Response.Builder responseBuilder = networkResponse.newBuilder();
                    responseBuilder.header("Cache-Control", requestCacheControl);
                    responseBuilder.removeHeader("Pragma");
                    return responseBuilder.build();
                }
                Response.Builder responseBuilder = networkResponse.newBuilder();
                // max-stale=86400 lets a stored copy be served for up to one day (86400 seconds)
                // past its freshness.
                responseBuilder.header("Cache-Control", "public, only-if-cached, max-stale=86400");
                responseBuilder.removeHeader("Pragma");
                return responseBuilder.build();
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        try {
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            return realChain.proceed(request);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
