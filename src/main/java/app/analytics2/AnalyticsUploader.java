package app.analytics2;

import com.uc.sdk.ulog.LogInternal;
import com.ut.mini.UTAnalytics;

import app.net.http2.HttpClientHolder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends analytics payloads as a POST through the shared basic HTTP client.
 */
public class AnalyticsUploader implements UTAnalytics.DataWingsEnvBuilder.IUploader {
    @Override
    public UTAnalytics.DataWingsEnvBuilder.ResponseStruct upload(String url, byte[] data) {
        LogInternal.e("DWUploader", "url:"+url, null);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencode;charset=utf-8"), data);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", requestBody);
        Request request = builder.build();

        UTAnalytics.DataWingsEnvBuilder.ResponseStruct responseStruct =
                new UTAnalytics.DataWingsEnvBuilder.ResponseStruct();
        // Exceptions are swallowed and the struct is still returned, keeping its defaults for any
        // field not yet set. mCode is recorded for every response that arrives, but mResponse only
        // when isSuccessful() is true and a body exists.
        try {
            Response response = HttpClientHolder.getBasicClient().newCall(request).execute();
            responseStruct.mCode = response.code();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    responseStruct.mResponse = body.bytes();

                }
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStruct;
    }
}
