/*
 * Rewrites each request URL according to a param_mode header before the call proceeds, passing the
 * whole URL string through UrlSanitizer.encodeSecureValue. With the header present, it is stripped
 * and the mode picks the rewrite: manual encodes only URLs that already carry uc_param_str, auto
 * also appends uc_param_str from dynamic config when it is missing, and ignore or any other value
 * leaves the URL as it is. Without the header, URLs carrying uc_param_str are still encoded and
 * all others pass through untouched. Chain exceptions are rethrown as IOException with only their
 * message.
 */
package app.net.http2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.net.params.UrlSanitizer;
import app.config2.DynamicConfig;
import app.packages.CommonUtils;
import app.common.url.UrlUtils;
import okhttp3.internal.http.RealInterceptorChain;

public class ParamModeInterceptor implements Interceptor {

    /**
     * One encoder is created per interceptor and shared by every request it handles.
     */
    public UrlSanitizer paramEncoder;

    public ParamModeInterceptor() {
        paramEncoder = new UrlSanitizer();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = ((RealInterceptorChain) chain).request();
        String paramMode = request.headers().get("param_mode");

        if (CommonUtils.isNotEmpty(paramMode)) {
            String newUrl = null;

            Request.Builder builder = request.newBuilder();
            // The mode header only steers this interceptor, so it is stripped in every mode,
            // including ignore and unrecognised values.
            builder.removeHeader("param_mode");

            if ("manual".equals(paramMode)) {
                String param = request.url().queryParameter("uc_param_str");
                if (CommonUtils.isNotEmpty(param)) {
                    newUrl = paramEncoder.encodeSecureValue(request.url().toString());
                    builder.url(newUrl);
                }
            } else if ("auto".equals(paramMode)) {
                String param = request.url().queryParameter("uc_param_str");
                if (CommonUtils.isNotEmpty(param)) {
                    newUrl = paramEncoder.encodeSecureValue(request.url().toString());
                } else {
                    // The second argument is the fallback passed to the dynamic config lookup for
                    // common_param_str.
                    String commonEncryptedParamStr = DynamicConfig.get("common_param_str", "vesvutlaosbibmbtpcfrminwpfprsschmt");

                    String queryParam = "uc_param_str=" + commonEncryptedParamStr;
                    // Appending before encoding makes the added uc_param_str part of the encoded
                    // URL, just as in the branch above where it was already present.
                    newUrl = UrlUtils.appendQuery(request.url().toString(), queryParam);

                    newUrl = paramEncoder.encodeSecureValue(newUrl);
                }

                builder.url(newUrl);
            } else if ("ignore".equals(paramMode)) {
                // no-op
            }

            try {
                Request newRequest = builder.build();
                RealInterceptorChain realChain = (RealInterceptorChain) chain;
                return realChain.proceed(newRequest);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        // Requests without a param_mode header are still encoded whenever uc_param_str is present;
        // an empty value counts as absent and the request proceeds unchanged.
        String param = request.url().queryParameter("uc_param_str");

        try {
            if (CommonUtils.isNotEmpty(param)) {
                String newUrl = paramEncoder.encodeSecureValue(request.url().toString());

                Request.Builder builder = request.newBuilder();

                builder.url(newUrl);

                Request newRequest = builder.build();
                RealInterceptorChain realChain = (RealInterceptorChain) chain;
                return realChain.proceed(newRequest);
            } else {
                RealInterceptorChain realChain = (RealInterceptorChain) chain;
                return realChain.proceed(request);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
