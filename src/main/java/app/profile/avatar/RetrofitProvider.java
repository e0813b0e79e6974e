/*
 * Hands out one Retrofit per base URL, all sharing one OkHttp client, Gson conversion and RxJava2
 * call adapters. The client is built on first use through a Kotlin lazy over HttpClientProvider,
 * and each Retrofit is cached by host string for the life of the process.
 */
package app.profile.avatar;

import java.util.concurrent.ConcurrentHashMap;


import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class RetrofitProvider {
    public static final RetrofitProvider INSTANCE = new RetrofitProvider();
    public static final Lazy okHttpClientLazy;
    public static final ConcurrentHashMap<String, Retrofit> retrofitCache = new ConcurrentHashMap<>();

    static {
        okHttpClientLazy = kotlin.LazyKt.lazy(HttpClientProvider.INSTANCE);
    }

    public final Retrofit getRetrofit(String host) {
        if (host != null) {
            // The exact string is the key, so hosts differing only by a trailing slash get
            // separate instances.
            Retrofit retrofit = retrofitCache.get(host);
            if (retrofit == null) {
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(host);
                builder.client((OkHttpClient) okHttpClientLazy.getValue());
                Converter.Factory converterFactory = retrofit2.converter.gson.GsonConverterFactory.create();
                builder.addConverterFactory(converterFactory);
                // createAsync runs calls through OkHttp's asynchronous enqueue, so subscribing
                // does not block the calling thread.
                RxJava2CallAdapterFactory rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.createAsync();
                builder.addCallAdapterFactory(rxJava2CallAdapterFactory);
                retrofit = builder.build();
                retrofitCache.put(host, retrofit);
            }
            return retrofit;
        }
        Intrinsics.checkNotNullParameter(host, "host");
        throw null;
    }
}
