package app.profile.avatar;

import com.uc.sdk.ulog.LogInternal;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Forwards OkHttp's HTTP log lines to the app log under the "uploadlog" tag.
 */
public final class UploadLogger implements HttpLoggingInterceptor.Logger {
    public final String TAG = "uploadlog";

    @Override
    public void log(String str) {
        // A null message throws instead of being logged.
        if (str != null) {
            LogInternal.d(this.TAG, str, null);
            return;
        }
        Intrinsics.checkNotNullParameter(str, "message");
        throw null;
    }
}
