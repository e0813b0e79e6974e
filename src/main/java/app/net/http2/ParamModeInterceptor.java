package app.net.http2;

import java.io.IOException;

import p.E;
import p.M;
import p.S;

import app.net.params.UrlSanitizer;
import app.config2.DynamicConfig;
import app.packages.CommonUtils;
import app.common.url.UrlUtils;

/**
 * The param_mode header selects URL handling and is removed in every mode. manual encodes only a
 * URL that has uc_param_str. auto adds uc_param_str when it is missing. ignore and unknown values
 * leave the URL unchanged.
 */
public class ParamModeInterceptor implements E {

    public UrlSanitizer paramEncoder;

    public ParamModeInterceptor() {
        paramEncoder = new UrlSanitizer();
    }

    @Override
    public S a(E.a_2 chain) throws IOException {
        M request = ((p.a.c.g_2) chain).request;
        String paramMode = request.headers.get("param_mode");

        if (CommonUtils.isNotEmpty(paramMode)) {
            String newUrl = null;

            M.a_2 builder = new M.a_2(request);
            builder.headers.Vg("param_mode");

            if ("manual".equals(paramMode)) {
                String param = request.url.bh("uc_param_str");
                if (CommonUtils.isNotEmpty(param)) {
                    newUrl = paramEncoder.encodeSecureValue(request.url.url);
                    builder.dh(newUrl);
                }
            } else if ("auto".equals(paramMode)) {
                String param = request.url.bh("uc_param_str");
                if (CommonUtils.isNotEmpty(param)) {
                    newUrl = paramEncoder.encodeSecureValue(request.url.url);
                } else {
                    // The configured value, or this default, becomes the uc_param_str value; the
                    // whole URL is then encoded.
                    String commonEncryptedParamStr = DynamicConfig.get("common_param_str", "vesvutlaosbibmbtpcfrminwpfprsschmt");

                    String queryParam = "uc_param_str=" + commonEncryptedParamStr;
                    newUrl = UrlUtils.appendQuery(request.url.url, queryParam);

                    newUrl = paramEncoder.encodeSecureValue(newUrl);
                }

                builder.dh(newUrl);
            } else if ("ignore".equals(paramMode)) {
                // no-op
            }

            try {
                M newRequest = builder.build();
                p.a.c.g_2 realChain = (p.a.c.g_2) chain;
                return realChain.a(newRequest, realChain.Qqd, realChain.Rqd, realChain.connection);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        // Without param_mode, a URL that carries uc_param_str is still encoded; other URLs pass
        // through unchanged.
        String param = request.url.bh("uc_param_str");

        try {
            if (CommonUtils.isNotEmpty(param)) {
                String newUrl = paramEncoder.encodeSecureValue(request.url.url);

                M.a_2 builder = new M.a_2(request);

                builder.dh(newUrl);

                M newRequest = builder.build();
                p.a.c.g_2 realChain = (p.a.c.g_2) chain;
                return realChain.a(newRequest, realChain.Qqd, realChain.Rqd, realChain.connection);
            } else {
                p.a.c.g_2 realChain = (p.a.c.g_2) chain;
                return realChain.a(request, realChain.Qqd, realChain.Rqd, realChain.connection);
            }
        } catch (Exception e) {
            // Failures from encoding, building or proceeding are rethrown as IOException with only
            // the message.
            throw new IOException(e.getMessage());
        }
    }
}
