package app.net.http2;

import java.io.IOException;

import app.packages.CommonUtils;
import p.D;
import p.E;
import p.M;
import p.S;

/**
 * Acts on the "ig_app_param" header and the "uc_param_str" query parameter.
 */
public class LanvoTorInterceptor implements E {

    @Override
    public S a(E.a_2 chain) throws IOException {
        p.a.c.g_2 realChain = (p.a.c.g_2) chain;
        M request = realChain.request;
        String ig_app_param = request.headers.get("ig_app_param");
        D httpUrl = request.url;
        String lanvoTorStr = httpUrl.bh("uc_param_str");

        // No app param header but a uc_param_str query: rewrite the URL with the common params
        if (CommonUtils.isEmpty(ig_app_param) && CommonUtils.isNotEmpty(lanvoTorStr)) {
            // This branch returns early, so the header-stripping step below never runs for it.
            String url = CommonUtils.buildUrlWithParams(request.url.url);
            M.a_2 newRequestBuilder = new M.a_2(request);
            newRequestBuilder.dh(url);
            try {
                // Any failure from the chain becomes an IOException with only the message; the
                // cause and its stack are lost.
                return realChain.a(newRequestBuilder.build(), realChain.Qqd, realChain.Rqd, realChain.connection);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        // Only whether the header is present matters here; it is stripped before the request goes
        // on.
        if (CommonUtils.isNotEmpty(ig_app_param)) {
            M.a_2 newRequestBuilder = new M.a_2(request);
            newRequestBuilder.headers.Vg("ig_app_param");
            request = newRequestBuilder.build();
        }
        try {
            return realChain.a(request, realChain.Qqd, realChain.Rqd, realChain.connection);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
