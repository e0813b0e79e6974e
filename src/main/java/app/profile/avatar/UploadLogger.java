/*
 * OkHttp logging sink that writes each HTTP log line to the internal debug log under the
 * "uploadlog" tag; a null message throws.
 */
package app.profile.avatar;

import com.uc.sdk.ulog.LogInternal;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor;

public final class UploadLogger implements HttpLoggingInterceptor.Logger {
    public final String TAG = "uploadlog";

    @Override
    public void log(String message) {
        if (message != null) {
            LogInternal.d(this.TAG, message, null);
            return;
        }
        Intrinsics.checkNotNullParameter(message, "message");
        throw null;
    }
}
