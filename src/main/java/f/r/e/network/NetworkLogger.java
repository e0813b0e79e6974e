package f.r.e.network;

import com.uc.sdk.ulog.LogInternal;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkLogger implements HttpLoggingInterceptor.Logger {

    public final String TAG;

    public NetworkLogger() {
        this.TAG = "networklog";
    }

    @Override
    public void log(String message) {
        // A null message never reaches the log: Intrinsics.checkNotNullParameter is given the parameter name and a
        // NullPointerException is thrown.
        if (message != null) {
            LogInternal.d(this.TAG, message, null);
        } else {
            Intrinsics.checkNotNullParameter(message, "message");
            throw null;
        }
    }
}
