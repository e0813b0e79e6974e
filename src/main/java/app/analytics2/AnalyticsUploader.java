package app.analytics2;

import com.uc.sdk.ulog.LogInternal;
import com.ut.mini.UTAnalytics;

import app.net.http2.HttpClientHolder;

import p.F;
import p.L;
import p.M;
import p.Q;
import p.S;
import p.U;

/**
 * Sends analytics payloads as a POST through the shared basic HTTP client.
 */
public class AnalyticsUploader implements UTAnalytics.DataWingsEnvBuilder.IUploader {
    @Override
    public UTAnalytics.DataWingsEnvBuilder.ResponseStruct upload(String url, byte[] data) {
        LogInternal.e("DWUploader", "url:"+url, null);
        Q requestBody = Q.a(F.parse("application/x-www-form-urlencode;charset=utf-8"), data);
        M.a_2 builder = new M.a_2();
        builder.dh(url);
        builder.b("POST", requestBody);
        M request = builder.build();

        UTAnalytics.DataWingsEnvBuilder.ResponseStruct responseStruct =
                new UTAnalytics.DataWingsEnvBuilder.ResponseStruct();
        // Exceptions are swallowed and the struct is still returned, keeping its defaults for any
        // field not yet set. mCode is recorded for every response that arrives, but mResponse only
        // when sK() is true and a body exists.
        try {
            S execute = ((L) HttpClientHolder.getBasicClient().c(request)).execute();
            responseStruct.mCode = execute.code;
            if (execute.sK()) {
                U body = execute.NLa;
                if (body != null) {
                    responseStruct.mResponse = body.XS();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStruct;
    }
}
