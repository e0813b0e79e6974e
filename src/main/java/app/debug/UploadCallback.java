/*
 * Adapts an OkHttp upload call to a FileUploadManager.UploadCallback listener. The response body
 * is read, or the failure logged, on the thread OkHttp calls back on. The outcome is then posted
 * to the main thread as an UploadSuccessRunnable or UploadFailureRunnable, which calls the
 * listener there.
 */
package app.debug;

import android.util.Log;

import com.uc.vidchat.business.debug.FileUploadManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class UploadCallback implements Callback {
    /**
     * May be null; both runnables check it before calling the listener.
     */
    public final FileUploadManager.UploadCallback callback;

    public UploadCallback(FileUploadManager.UploadCallback listener) {
        this.callback = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("LanTest", "upload fail", e);
        AndroidSchedulers.mainThread().scheduleDirect(new UploadFailureRunnable(this, call, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            try {
                // The charset is the one in Content-Type, or UTF-8 when there is none, and
                // bomAwareCharset lets a byte-order mark override it, the same decoding
                // ResponseBody.string() uses.
                body = source.readString(Util.bomAwareCharset(source, responseBody.contentType() != null ? responseBody.contentType().charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8));
            } finally {
                Util.closeQuietly(source);
            }
        } else {
            body = null;
        }
        if (body == null) {
            throw new NullPointerException();
        }
        Log.v("LanTest", "onResponse :" + body);
        AndroidSchedulers.mainThread().scheduleDirect(new UploadSuccessRunnable(this, body, call));
    }
}
