/*
 * Decides per request between URL rewriting and header stripping. A request with no ig_app_param
 * header but a non-empty uc_param_str query parameter is sent to the URL that
 * CommonUtils.buildUrlWithParams builds from it. Otherwise any non-empty ig_app_param header is
 * removed before the request proceeds. A request with neither passes unchanged. Exceptions from
 * proceeding become IOExceptions that carry only the message.
 */
package app.net.http2;

import java.io.IOException;

import app.packages.CommonUtils;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class LanvoTorInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        String ig_app_param = request.headers().get("ig_app_param");
        HttpUrl httpUrl = request.url();
        String lanvoTorStr = httpUrl.queryParameter("uc_param_str");

        // No app param header but a uc_param_str query: rewrite the URL with the common params
        if (CommonUtils.isEmpty(ig_app_param) && CommonUtils.isNotEmpty(lanvoTorStr)) {
            String url = CommonUtils.buildUrlWithParams(request.url().toString());
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.url(url);
            try {
                return realChain.proceed(newRequestBuilder.build());
            } catch (Exception e) {
                // The original exception's type and cause are not kept.
                throw new IOException(e.getMessage());
            }
        }
        // A non-empty header blocks the URL rewrite above and is dropped here. For example, with
        // the header and uc_param_str both present, the URL stays as it is and the header is
        // removed.
        if (CommonUtils.isNotEmpty(ig_app_param)) {
            Request.Builder newRequestBuilder = request.newBuilder();
            newRequestBuilder.removeHeader("ig_app_param");
            request = newRequestBuilder.build();
        }
        try {
            return realChain.proceed(request);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
