package app.net.http2;

import java.io.IOException;

import p.E;
import p.M;
import p.S;

import app.packages.CommonUtils;
import app.device.DeviceInfo;

/**
 * Acts only on requests that carry enable_cache_rewrite, and strips that header before the request
 * is sent.
 */
public class CacheRewriteInterceptor implements E {

    @Override
    public S a(E.a_2 chain) throws IOException {
        M request = ((p.a.c.g_2) chain).request;

        if (CommonUtils.isNotEmpty(request.headers.get("enable_cache_rewrite"))) {
            // When offline, rewrite the cache headers so the cached response is used
            M.a_2 builder;
            if (!DeviceInfo.isNetworkAvailable()) {
                builder = new M.a_2(request);
                builder.headers.Vg("enable_cache_rewrite");
                String cacheControl = p.h_2.Gnd.toString();
                // An empty value removes Cache-Control instead of sending it blank.
                if (cacheControl.isEmpty()) {
                    builder.headers.Vg("Cache-Control");
                } else {
                    builder.headers.set("Cache-Control", cacheControl);
                }
            } else {
                builder = new M.a_2(request);
                builder.headers.Vg("enable_cache_rewrite");
            }

            M networkRequest = builder.build();

            try {
                p.a.c.g_2 realChain = (p.a.c.g_2) chain;
                S networkResponse = realChain.a(networkRequest, realChain.Qqd, realChain.Rqd, realChain.connection);
                // Connectivity is checked again after the response returns, so the headers follow
                // the network state at that moment.
                if (DeviceInfo.isNetworkAvailable()) {
                    String requestCacheControl = networkRequest.TS().toString();
                    S.a_2 responseBuilder = networkResponse.newBuilder();
                    responseBuilder.headers.set("Cache-Control", requestCacheControl);
                    responseBuilder.headers.Vg("Pragma");
                    return responseBuilder.build();
                }
                S.a_2 responseBuilder = networkResponse.newBuilder();
                // When offline, the response is marked as usable from cache while up to 86400
                // seconds stale.
                responseBuilder.headers.set("Cache-Control", "public, only-if-cached, max-stale=86400");
                responseBuilder.headers.Vg("Pragma");
                return responseBuilder.build();
            } catch (Exception e) {
                // Any downstream failure surfaces as an IOException that carries only the message.
                throw new IOException(e.getMessage());
            }
        }
        try {
            p.a.c.g_2 realChain = (p.a.c.g_2) chain;
            return realChain.a(request, realChain.Qqd, realChain.Rqd, realChain.connection);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
