/*
 * Creates Retrofit instances keyed by base URL and keeps them in one process-wide manager. The
 * first createRetrofit call builds a default Retrofit on DEFAULT_HOST from the network client,
 * converter factory and an async RxJava2 call adapter, and every other host is derived from that
 * default with only the base URL changed. getRetrofit looks the host up in the cache first and
 * stores what createRetrofit returns. setNetworkClient and setCallFactory only affect the result
 * when called before that first build, since the default is never rebuilt.
 */
package f.r.e.network;

import app.net.http2.HttpClientHolder;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Mutable; it is read as the base URL and cache key only when the default Retrofit is first
     * built, so changing it afterwards changes neither.
     */
    public static String DEFAULT_HOST = "http://www.service.example";
    /**
     * SYNCHRONIZED mode builds one manager through RetrofitManagerFactory even when the first
     * getInstance calls race.
     */
    public static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, RetrofitManagerFactory.INSTANCE);
    /**
     * Holds the converter factory; Gson's default is put here when it is still null at the first
     * build.
     */
    public Converter.Factory callFactory;
    /**
     * Null until the first createRetrofit; once set it is reused and never replaced.
     */
    public Retrofit defaultRetrofit;
    /**
     * Maps a base URL string to its Retrofit; getRetrofit fills it and the first build adds the
     * default under DEFAULT_HOST.
     */
    public final ConcurrentHashMap<String, Retrofit> retrofitCache = new ConcurrentHashMap<>();
    /**
     * volatile so a client set on one thread is seen by the thread doing the first build.
     */
    public volatile NetworkClient networkClient;

    public RetrofitManager(DefaultConstructorMarker marker) {
    }

    public RetrofitManager() {
    }

    public static final ConcurrentHashMap getRetrofitCache(RetrofitManager manager) {
        return manager.retrofitCache;
    }

    /**
     * Only takes effect if called before the first createRetrofit.
     */
    public static final void setNetworkClient(RetrofitManager manager, NetworkClient client) {
        manager.networkClient = client;
    }

    public static final void setCallFactory(RetrofitManager manager, Converter.Factory factory) {
        manager.callFactory = factory;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public Companion() {
        }

        public final RetrofitManager getInstance() {
            return (RetrofitManager) RetrofitManager.instanceLazy.getValue();
        }

        /**
         * Returns a new Retrofit on every call and does not itself cache the host; getRetrofit
         * does that.
         */
        public final Retrofit createRetrofit(String host) {
            if (host == null) {
                Intrinsics.checkNotNullParameter(host, "host");
                throw null;
            }
            RetrofitManager manager = getInstance();
            // The default is built only once, on the first call.
            if (manager.defaultRetrofit == null) {
                // The shared OkHttp clients serve when no network client was set.
                if (manager.networkClient == null) {
                    manager.networkClient = new HttpClientHolder();
                }
                if (manager.callFactory == null) {
                    manager.callFactory = GsonConverterFactory.create();
                }
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(RetrofitManager.DEFAULT_HOST);
                NetworkClient client = manager.networkClient;
                // The first build needs a network client; without one it fails through Intrinsics.throwNpe and
                // a NullPointerException.
                if (client != null) {
                    // the configured client must be an HttpClientHolder
                    HttpClientHolder holder = (HttpClientHolder) client;
                    builder.client(HttpClientHolder.getBodyClient());
                    Converter.Factory factory = manager.callFactory;
                    if (factory != null) {
                        Objects.requireNonNull(factory, "factory == null");
                        builder.addConverterFactory(factory);
                        // createAsync makes calls run through OkHttp's asynchronous enqueue
                        // instead of blocking the subscribing thread.
                        RxJava2CallAdapterFactory adapterFactory = RxJava2CallAdapterFactory.createAsync();
                        Objects.requireNonNull(adapterFactory, "factory == null");
                        builder.addCallAdapterFactory(adapterFactory);
                        Retrofit retrofit = builder.build();
                        Intrinsics.checkNotNullExpressionValue(retrofit, "Retrofit.Builder().baseU\u2026ry.createAsync()).build()");
                        manager.defaultRetrofit = retrofit;
                        ConcurrentHashMap<String, Retrofit> cache = manager.retrofitCache;
                        Retrofit stored = manager.defaultRetrofit;
                        if (stored != null) {
                            // Example: getRetrofit(DEFAULT_HOST) on a fresh manager misses, this
                            // line caches the default, then getRetrofit overwrites that entry with
                            // the derived instance for the same host.
                            cache.put(RetrofitManager.DEFAULT_HOST, stored);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            Retrofit base = manager.defaultRetrofit;
            if (base != null) {
                // newBuilder keeps the client, converter and call adapter; only the base URL
                // changes, and Retrofit rejects a URL with a path that lacks a trailing slash.
                Retrofit.Builder hostBuilder = base.newBuilder();
                hostBuilder.baseUrl(host);
                Retrofit build = hostBuilder.build();
                Intrinsics.checkNotNullExpressionValue(build, "defaultRetrofit.newBuilder().baseUrl(host).build()");
                return build;
            }
            Intrinsics.throwNpe();
            throw null;
        }

        /**
         * Repeated calls for the same host string return the one cached instance; differing
         * strings, even for the same server, get separate entries.
         */
        public final Retrofit getRetrofit(String host) {
            if (host == null) {
                Intrinsics.checkNotNullParameter(host, "host");
                throw null;
            }
            Retrofit retrofit = (Retrofit) RetrofitManager.getRetrofitCache(getInstance()).get(host);
            if (retrofit == null) {
                retrofit = createRetrofit(host);
                RetrofitManager.getRetrofitCache(getInstance()).put(host, retrofit);
            }
            return retrofit;
        }
    }
}
