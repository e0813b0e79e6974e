/*
 * Kotlin Function0 singleton that builds the OkHttp client which RetrofitProvider wraps in a lazy
 * so that it is built once; each direct invoke call builds a new client.
 */
package app.profile.avatar;

import java.util.concurrent.TimeUnit;

import app.net.http2.PerfEventListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientProvider extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final HttpClientProvider INSTANCE = new HttpClientProvider();

    public HttpClientProvider() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new UploadLogger());
        // BASIC level writes only request and response lines, not headers or bodies, to UploadLogger.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write timeouts are each 60 seconds, so a stalled upload is abandoned
        // after a minute without progress in that phase.
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        builder.eventListenerFactory(PerfEventListener.LISTENER_FACTORY);
        builder.addInterceptor(httpLoggingInterceptor);
        // OkHttp may then retry a request by itself after a connection-level failure, such as a
        // stale pooled connection.
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }
}
